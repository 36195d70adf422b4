/*
 * Immutable visibility flags for the live and on-now buttons and their labels; the default value
 * hides all four.
 */
package com.veltavo.player.ui.overlay.playercontrols

data class LiveControlsVisibilityState(
        val liveButtonVisibility: Boolean = false,
        val liveLabelVisibility: Boolean = false,
        val onNowButtonVisibility: Boolean = false,
        val onNowLabelVisibility: Boolean = false,
)
