package com.veltavo.player.drm

import java.io.IOException

/**
 * A checked exception to denote there was a issue connecting to a DRM License service.
 *
 * @property message - What error occurred.
 *
 * @param cause - The original cause of the DrmNetworkException.
 */

class DrmNetworkException(message: String?, cause: Throwable?) : IOException(message)
