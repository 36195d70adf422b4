package com.veltavo.player.ui.overlay.playercontrols

import androidx.lifecycle.i0
import com.veltavo.player.common.models.timeline.AdBreak

internal interface PlayerControlsDataBindings2 {
    /**
     * Each value is observed by the view after bindTimebar, so all of these are read-only streams
     * from the view's side.
     */
    val progressPercent: i0<Int>
    val playheadPosition: i0<Long>
    val bufferedPosition: i0<Long>

    val visibilityState: i0<VisibilityState>

    val title: i0<String>
    val secondaryTitle: i0<String?>
    val adBreakIndex: i0<Int?>

    /**
     * Null means no markers at all, distinct from an empty list.
     */
    val adBreakMarkers: i0<List<Pair<AdBreak, Long>>?>
    val contentDuration: i0<Long>
}
