package com.veltavo.player.common.events

import com.veltavo.player.tracks.Track

/**
 * This event is sent when a change in the audio track list has been reported. Please note,
 * it is up to value of [availableAudioTracks] to determine if the value is valid.
 *
 * @param availableAudioTracks The new list of available tracks.
 */
data class AvailableAudioTracksChangeEvent(public val availableAudioTracks: List<Track.AudioTrack>) : SessionAware()
