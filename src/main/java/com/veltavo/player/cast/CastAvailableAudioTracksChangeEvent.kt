/*
 * Carries the list of audio tracks available on the cast receiver.
 */
package com.veltavo.player.cast

import com.veltavo.player.tracks.Track

data class CastAvailableAudioTracksChangeEvent(val availableAudioTracks: List<Track.AudioTrack>)
