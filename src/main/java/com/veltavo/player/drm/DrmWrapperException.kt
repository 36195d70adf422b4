package com.veltavo.player.drm

/**
 * A wrapped an exception that occurred when trying to close a session of the
 * [SuppressingExoMediaDrm].
 *
 * @param message - What error occurred.
 *
 * @param exception - The original exception.
 */

class DrmWrapperException(message: String?, exception: Exception) :
        Exception(message, exception)
