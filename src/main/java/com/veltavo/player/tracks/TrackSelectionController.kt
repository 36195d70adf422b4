/*
 * Declares the track-selection operations the player uses. They cover listing the available and
 * selected tracks of a type from media3 Tracks, selecting audio and text tracks, tunneling,
 * supported and extra MIME type lists, and a maximum video resolution.
 */
package com.veltavo.player.tracks

import androidx.media3.common.Tracks
import com.veltavo.player.utils.VideoResolution

internal interface TrackSelectionController {

    fun getAvailableTracks(type: Track.TrackType, tracks: Tracks, useManifestLabels: Boolean): Set<Track>

    /**
     * The nullable result allows for no track of that type being selected.
     */
    fun getSelectedTrack(type: Track.TrackType, tracks: Tracks, useManifestLabels: Boolean): Track?

    fun selectAudioTrack(track: Track.AudioTrack)

    fun selectTextTrack(track: Track.TextTrack)

    fun setTunnelingEnabled(isEnabled: Boolean)

    fun disableTunneling()

    /**
     * Sets additional supported mime types.
     */
    fun setExtraMimeTypes(mimeTypes: List<String>)

    fun getSupportedMimeTypes(): List<String>

    fun setSupportedMimeTypes(mimeTypes: List<String>)

    fun getExtraMimeTypes(): List<String>

    fun setMaxVideoResolution(videoResolution: VideoResolution)

    fun getMaxVideoResolution(): VideoResolution?

    /**
     * Clears any stored track selection.
     */
    fun clearSelection()
}
