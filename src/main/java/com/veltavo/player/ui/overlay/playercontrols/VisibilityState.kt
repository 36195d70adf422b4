package com.veltavo.player.ui.overlay.playercontrols

/**
 * Only the scrubber is visible by default; the labels and timebar start hidden.
 */
internal data class VisibilityState(
    val playbackProgressLabelVisibility: Boolean = false,

    val contentDurationLabelVisibility: Boolean = false,

    val timebarVisibility: Boolean = false,

    val scrubberVisibility: Boolean = true
)
