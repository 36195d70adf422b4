package com.veltavo.player.common.events

import com.veltavo.player.tracks.Track

/**
 * This event is sent when a change in the text track list has been reported. Please note,
 * it is up to value of [selectedTextTrack] to determine if the value is valid.
 *
 * @param selectedTextTrack The currently selected track.
 */
data class SelectedTextTrackChangeEvent(public val selectedTextTrack: Track.TextTrack?) : SessionAware()
