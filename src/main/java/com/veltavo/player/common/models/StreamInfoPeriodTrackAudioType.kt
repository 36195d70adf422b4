/*
 * Maps audio track type strings to enum constants, falling back to PROGRAM.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.SerialName

@SerialName("com.veltavo.player.common.models.StreamInfo.Period.Track.AudioType")
enum class StreamInfoPeriodTrackAudioType(val value: String) {
    PROGRAM("program"),
    DESCRIPTIVE("descriptive"),
    ORIGINAL("original");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Program" or an empty string also returns
         * PROGRAM.
         */
        fun fromString(type: String): StreamInfoPeriodTrackAudioType =
            values().firstOrNull { it.value == type } ?: PROGRAM
    }
}
