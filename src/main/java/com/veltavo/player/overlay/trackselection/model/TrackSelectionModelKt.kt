/*
 * Maps a Track to a TrackItem, using fallbackLabel() in place of an empty label.
 */
package com.veltavo.player.overlay.trackselection.model

import com.veltavo.player.tracks.Track

fun Track.toTrackOption(): TrackItem {
    val trackName = label
    val finalName = if (trackName.isEmpty()) fallbackLabel() else trackName
    return TrackItem(
        id = id,
        label = finalName
    )
}
