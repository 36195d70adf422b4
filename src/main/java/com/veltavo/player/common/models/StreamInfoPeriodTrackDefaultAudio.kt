/*
 * Describes a default audio track by raw type and language. Type is derived from rawType unless
 * passed, so unrecognized strings become PROGRAM.
 */
package com.veltavo.player.common.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.veltavo.player.common.models.StreamInfo.Period.Track.DefaultAudio")
data class StreamInfoPeriodTrackDefaultAudio(
    val rawType: String,
    val language: String,
    val type: StreamInfoPeriodTrackAudioType =
        StreamInfoPeriodTrackAudioType.fromString(rawType),
) {
    // Printed under the short nested name "DefaultAudio".
    override fun toString(): String =
        "DefaultAudio(rawType=$rawType, language=$language, type=$type)"
}
