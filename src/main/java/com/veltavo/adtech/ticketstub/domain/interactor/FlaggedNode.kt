package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.Duration2

/**
 * An explicit overlay duration wins over the default, even when it is zero.
 */
fun getOverlayMillis(defaultOverlay: Duration2, overlayDuration: Duration2?): Long {
    return overlayDuration?.millis ?: defaultOverlay.millis
}
