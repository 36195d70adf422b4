package com.veltavo.player.playbackinfo

import com.veltavo.player.common.models.ResolverResult

/**
 * Exception reported when a MediaItem cannot be resolved.
 *
 * Holds [resolverError] producing this exception.
 */
class PlaybackInfoException(
    val resolverError: ResolverResult.Error,
    message: String?,
    cause: Throwable?
) : Exception(message, cause)
