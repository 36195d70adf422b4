/*
 * Carries the list of text tracks available on the cast receiver.
 */
package com.veltavo.player.cast

import com.veltavo.player.tracks.Track

data class CastAvailableTextTracksChangeEvent(val availableTextTracks: List<Track.TextTrack>)
