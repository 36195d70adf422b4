package com.veltavo.player.drm

/**
 * An optional wrapper specifically for checking if a renewal has been canceled due to expired
 * entitlement.
 *
 * @param message - why the renewal request was canceled.
 */
class DrmRenewalCanceledException(message: String = "Drm renewal request canceled for license expired due to entitlement") :
    Exception(message)
