/*
 * Holds the settings shared by the overlay and its view models: ids, z order, visibility policy,
 * skip and auto-hide times in milliseconds, and the initial button toggles.
 */
package com.veltavo.player.ui.overlay.playercontrols

import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * Only backButtonClickListener has no default, so every instance must supply it.
 */
internal data class PlayerControlsOverlayConfig(
    val id: String = "player_controls",
    val trackSelectionOverlayId: String = "track_selection",
    val zOrderIndex: UInt = 0u,
    val policy: OverlayPolicy = OverlayVisibilityRules(),
    val skipForwardDurationMs: Long = 10L * 1000L,
    val skipBackwardDurationMs: Long = 10L * 1000L,
    val autoHideOverlayTimeoutMs: Long = 5L * 1000L,
    val isTimelineToggleEnabled: Boolean = false,
    val isMoreToWatchButtonEnabled: Boolean = false,
    val isProblemReportButtonEnabled: Boolean = false,
    val backButtonClickListener: () -> Unit
)
