package com.veltavo.player.common.errors

/**
 * A resolver failure raised by the playback service itself rather than by the API it calls; the
 * error mapper reports it as [com.veltavo.player.common.utils.ErrorType.ServiceHolder.ServiceInstance]
 * whatever API code comes with it.
 */
class PlaybackServiceException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
