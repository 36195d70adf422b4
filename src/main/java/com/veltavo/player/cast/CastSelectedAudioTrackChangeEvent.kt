/*
 * Carries the audio track selected on the Cast receiver, or null.
 */
package com.veltavo.player.cast

import com.veltavo.player.tracks.Track

data class CastSelectedAudioTrackChangeEvent(
    val selectedAudioTrack: Track.AudioTrack?
)
