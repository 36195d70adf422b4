package com.veltavo.player.ui.overlay.playercontrols

/**
 * Visibility of the player controls. Of the timebar group only the scrubber is visible by default;
 * the labels and timebar start hidden. Every button flag defaults to false, so a default instance
 * hides or disables every button.
 */
data class VisibilityState(
    val playbackProgressLabelVisibility: Boolean = false,

    val contentDurationLabelVisibility: Boolean = false,

    val timebarVisibility: Boolean = false,

    val scrubberVisibility: Boolean = true,
    val playButtonVisibility: Boolean = false,
    val pauseButtonVisibility: Boolean = false,
    val skipButtonVisibility: Boolean = false,
    val skipForwardButtonEnabled: Boolean = false,
    val skipBackwardButtonEnabled: Boolean = false,
    val fastForwardButtonEnabled: Boolean = false,
    val rewindButtonEnabled: Boolean = false
)
