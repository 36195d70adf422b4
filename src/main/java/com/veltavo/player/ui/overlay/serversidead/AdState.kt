package com.veltavo.player.ui.overlay.serversidead

/**
 * What the server-side ad overlay may show for the ad playing now: [isClickEnabled] when the ad has
 * a click-through URL, [isCountdownEnabled] unless the content is live, [isClickIndicatorEnabled]
 * when the config shows "learn more"; [visibleElements] are the elements the config shows at all.
 */
internal data class AdState(
    val isClickEnabled: Boolean = false,
    val isCountdownEnabled: Boolean = false,
    val isClickIndicatorEnabled: Boolean = false,
    val visibleElements: ServerSideAdUiElementsVisibility = ServerSideAdUiElementsVisibility(),
) {
    /** The elements shown now: "learn more" needs a URL, the timer a countdown. */
    fun toUiElementsVisibility() = ServerSideAdUiElementsVisibility(
        isLearnMoreVisible = visibleElements.isLearnMoreVisible && isClickEnabled && isClickIndicatorEnabled,
        isAdTimerVisible = visibleElements.isAdTimerVisible && isCountdownEnabled,
        isAdLabelVisible = visibleElements.isAdLabelVisible,
    )
}

/** The elements this config shows. */
internal fun ServerSideAdOverlayConfig.visibleElements() =
    ServerSideAdUiElementsVisibility(isLearnMoreVisible, isAdTimerVisible, isAdLabelVisible)
