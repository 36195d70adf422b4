/*
 * Read-only LiveData streams that a controls view observes: visibility, captions, seek, live
 * controls, markers, padding and track-selection flags. PlayerControlsOverlay implements each
 * getter by returning one of its own MutableLiveData fields, so observers see every later write.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData

interface PlayerControlsDataBindings {
    fun getControlsVisibility(): LiveData<Boolean>
    fun getCaptionsEnabled(): LiveData<Boolean>
    fun getLiveEdgeVisible(): LiveData<Boolean>
    fun getMarkersEnabled(): LiveData<Boolean>
    fun getActionEvent(): LiveData<Unit>
    fun getLiveControlsState(): LiveData<LiveControlsVisibilityState>
    fun getSeekEnabled(): LiveData<Boolean>
    fun getMoreToWatchEnabled(): LiveData<Boolean>
    fun getTimeBarPaddingEnabled(): LiveData<Boolean>
    fun getTimelineMarkersToggle(): LiveData<Boolean>
    fun getTrackSelectionEnabled(): LiveData<Boolean>
}
