package com.veltavo.player.common.events

import com.veltavo.player.tracks.Track

/**
 * This event is sent when a change in the audio track list has been reported. Please note,
 * it is up to value of [selectedAudioTrack] to determine if the value is valid.
 *
 * @param selectedAudioTrack The currently selected track.
 */
data class SelectedAudioTrackChangeEvent(public val selectedAudioTrack: Track.AudioTrack?) : SessionAware()
