/*
 * Contract that the track selection view binds to: LiveData lists of audio and text tracks and
 * their current selections, plus commands to select a track by id, reset the selection and show or
 * hide text tracks.
 */
package com.veltavo.player.overlay.trackselection

import androidx.lifecycle.LiveData
import com.veltavo.player.overlay.trackselection.model.TrackItem

interface TrackSelectionViewModel {

    val audioTracks: LiveData<List<TrackItem>>

    val textTracks: LiveData<List<TrackItem>>

    /**
     * Emits selected audio track or null.
     */
    val selectedAudioTrack: LiveData<TrackItem>

    /**
     * Emits selected text track or null.
     */
    val selectedTextTrack: LiveData<TrackItem>

    fun selectAudioTrack(audioTrackId: String)

    fun selectTextTrack(textTrackId: String)

    fun resetSelection()

    fun setTextTracksVisible(visible: Boolean)
}
