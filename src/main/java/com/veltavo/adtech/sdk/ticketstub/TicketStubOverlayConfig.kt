package com.veltavo.adtech.sdk.ticketstub

import com.veltavo.adtech.sdk.pauseads.OverlayVisibilityPolicy
import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * Durations and offsets are plain Doubles wrapped in Duration by the overlay. The overlay uses
 * zOrderIndex as its priority.
 */
data class TicketStubOverlayConfig(
    val policy: OverlayPolicy = OverlayVisibilityPolicy(priority = 11),
    val zOrderIndex: UInt = 11u,
    val defaultOverlayDuration: Double = 5.0,
    val defaultTimeOffset: Double = 3.0
) {

    companion object {
        /**
         * Exposed as a static field so Java callers can read the defaults without going through
         * the companion.
         */
        @JvmField
        val DEFAULT = TicketStubOverlayConfig()
    }
}
