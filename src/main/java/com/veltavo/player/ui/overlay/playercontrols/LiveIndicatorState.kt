/*
 * Picks one of two colour resource ids; callers resolve the returned Int against their own
 * resources.
 */
package com.veltavo.player.ui.overlay.playercontrols

/**
 * Colours of the time bar by stream kind (colour resources).
 */
internal object LiveIndicatorState {
    val ON_DEMAND: Int get() = R.color.player_controls_timebar_on_demand
    val LIVE: Int get() = R.color.player_controls_timebar_live
}
