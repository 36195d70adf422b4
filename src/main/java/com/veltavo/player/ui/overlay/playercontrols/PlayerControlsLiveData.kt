/*
 * Read-only LiveData for a controls view; the view can observe each value but not set it.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData

/**
 * State of the core playback controls a view observes: the buttons, the fast-forward / rewind
 * multipliers, whether a multiplied skip runs, and the playhead set by a skip while paused (as a
 * position and as its formatted label).
 */
interface PlayerControlsLiveData {
    val playbackState: LiveData<VisibilityState>
    val scrubState: LiveData<SkipMultiplierState>
    val isVisible: LiveData<Boolean>
    /**
     * Nullable, so observers must handle null as well as a position.
     */
    val playheadMs: LiveData<Long?>
    val title: LiveData<String?>
}
