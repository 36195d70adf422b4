package com.veltavo.player.drm

import java.io.IOException

/**
 * A error wrapper for some HTTP error codes returned from the DRM license service.
 *
 * @property message - What error occurred.
 *
 * @property errorCode - The HTTP code returned by the DRM license service.
 */
class DrmStatusException(message: String?, val errorCode: Int) : IOException(message)
