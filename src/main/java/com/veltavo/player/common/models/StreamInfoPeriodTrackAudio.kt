/*
 * Holds one audio track's raw type string, language, display name and optional forced text
 * language. Unless passed, type is derived from rawType at construction, so an unrecognized
 * rawType becomes PROGRAM.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing type field falls back to the value derived from rawType.
 */
@Serializable
@SerialName("com.veltavo.player.common.models.StreamInfo.Period.Track.Audio")
data class StreamInfoPeriodTrackAudio(
    val rawType: String,
    val language: String,
    val displayName: String,
    val type: StreamInfoPeriodTrackAudioType =
        StreamInfoPeriodTrackAudioType.fromString(rawType),
    val forcedTextLanguage: String? = null,
) {
    // Printed under the short nested name "Audio".
    override fun toString(): String =
        "Audio(rawType=$rawType, language=$language, displayName=$displayName, type=$type, " +
            "forcedTextLanguage=$forcedTextLanguage)"
}
