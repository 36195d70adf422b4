package com.veltavo.player.ui.overlay.playercontrols

/**
 * Every flag defaults to false, so a default instance hides or disables every control.
 */
data class VisibilityState(
    val playButtonVisibility: Boolean = false,
    val pauseButtonVisibility: Boolean = false,
    val skipButtonVisibility: Boolean = false,
    val skipForwardButtonEnabled: Boolean = false,
    val skipBackwardButtonEnabled: Boolean = false,
    val fastForwardButtonEnabled: Boolean = false,
    val rewindButtonEnabled: Boolean = false
)
