/*
 * Pairs a view id with one of three ObstructionType categories for ad measurement.
 */
package com.ralranex.adtech.ad.ui.event

/**
 * A view of the ad UI that lies over the ad (a friendly obstruction for ad measurement): its id,
 * looked up under the player view, and what it is for.
 */
data class ObstructionEvent(
    val viewId: Int,
    val type: ObstructionType,
) {
    enum class ObstructionType {
        VIDEO_CONTROLS,
        CLOSE_AD,
        OTHER,
    }
}
