/*
 * For example a null overlayDuration with a 5000 ms default gives 5000, while an explicit zero
 * duration gives 0.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.Duration

/**
 * An explicit overlay duration wins over the default, even when it is zero.
 */
fun getOverlayMillis(defaultOverlay: Duration, overlayDuration: Duration?): Long {
    return overlayDuration?.millis ?: defaultOverlay.millis
}
