package com.veltavo.player.overlay.trackselection

import androidx.lifecycle.i0
import com.veltavo.player.overlay.trackselection.model.TrackItem

/**
 * Track lists and selections are exposed as observable values, and selections are made by track
 * id.
 */
interface TrackSelectionViewModel {

    fun getAudioTracks(): i0<List<TrackItem>>

    fun getTextTracks(): i0<List<TrackItem>>

    /**
     * Emits selected audio track or null.
     */
    fun getSelectedAudioTrack(): i0<TrackItem?>

    /**
     * Emits selected text track or null.
     */
    fun getSelectedTextTrack(): i0<TrackItem?>

    fun selectAudioTrack(audioTrackId: String)

    fun selectTextTrack(textTrackId: String)

    fun resetSelection()

    fun setTextTracksVisible(visible: Boolean)
}
