/*
 * Carries the text track selected on the Cast receiver, or null.
 */
package com.veltavo.player.cast

import com.veltavo.player.tracks.Track

data class CastSelectedTextTrackChangeEvent(
    val selectedTextTrack: Track.TextTrack?
)
