package com.veltavo.player.common.events

import com.veltavo.player.tracks.Track

/**
 * This event is sent when a change in the text track list has been reported. Please note,
 * it is up to value of [availableTextTracks] to determine if the value is valid.
 *
 * @param availableTextTracks The new list of available tracks.
 */
data class AvailableTextTracksChangeEvent(public val availableTextTracks: List<Track.TextTrack>) : SessionAware()
