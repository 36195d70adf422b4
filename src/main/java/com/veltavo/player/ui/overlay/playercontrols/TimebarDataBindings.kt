/*
 * Describes, as LiveData streams, everything the player controls' timebar and title area display:
 * progress, playhead and buffered positions, visibility state, both titles, the ad-break index,
 * ad-break markers paired with a Long, and content duration.
 */
package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.LiveData
import com.veltavo.player.common.models.timeline.AdBreak

internal interface TimebarDataBindings {
    /**
     * Each value is observed by the view after bindTimebar, so all of these are read-only streams
     * from the view's side.
     */
    val progressPercent: LiveData<Int>
    val playheadPosition: LiveData<Long>
    val bufferedPosition: LiveData<Long>

    val visibilityState: LiveData<VisibilityState>

    val title: LiveData<String>
    val secondaryTitle: LiveData<String?>
    val adBreakIndex: LiveData<Int>

    /**
     * Null means no markers at all, distinct from an empty list.
     */
    val adBreakMarkers: LiveData<List<Pair<AdBreak, Long>>?>
    val contentDuration: LiveData<Long>
}
