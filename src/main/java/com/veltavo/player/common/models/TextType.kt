/*
 * Lists the kinds of text track, each tied to the exact string it is parsed from.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.SerialName

@SerialName("com.veltavo.player.common.models.StreamInfo.Period.Track.TextType")
enum class TextType(val value: String) {
    FORCED("forced"),
    SUBTITLES_BURNED("subtitles-burned"),
    SUBTITLES("subtitles"),
    SDH("sdh"),
    CLOSED_CAPTIONS("closedcaptions");

    companion object {
        /** Unknown values fall back to [SUBTITLES]. */
        fun fromString(type: String): TextType {
            // Matches case-sensitively against each value, so "SDH" yields SUBTITLES.
            return values().firstOrNull { it.value == type } ?: SUBTITLES
        }
    }
}
