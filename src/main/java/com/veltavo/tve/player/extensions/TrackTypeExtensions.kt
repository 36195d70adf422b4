/*
 * Maps a caption whose type equals the SUBTITLES value to a subtitle role, and any other type to
 * closed caption.
 */
package com.veltavo.tve.player.extensions

import com.veltavo.luna.data.models.Caption
import com.veltavo.luna.data.models.CaptionType
import com.veltavo.player.tracks.Track.CaptionRole

fun Caption.toTrackType() = when (type) {
    CaptionType.SUBTITLES.value -> CaptionRole.SUBTITLE
    else -> CaptionRole.CLOSED_CAPTION
}
