/*
 * Which ad UI elements to show; all are hidden by default.
 */
package com.veltavo.player.ui.overlay.serversidead

data class ServerSideAdUiElementsVisibility(
    val isLearnMoreVisible: Boolean = false,
    val isAdTimerVisible: Boolean = false,
    val isAdLabelVisible: Boolean = false
)
