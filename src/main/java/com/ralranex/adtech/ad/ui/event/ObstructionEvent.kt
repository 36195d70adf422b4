package com.ralranex.adtech.ad.ui.event

/**
 * A view drawn over the ad (found by [viewId] under the ad's container) and why it is there, so
 * measurement can count it as a friendly obstruction rather than as hiding the ad.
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
