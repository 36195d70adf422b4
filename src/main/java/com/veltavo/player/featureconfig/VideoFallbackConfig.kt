/*
 * Holds codec fallback settings read from serialized config; missing keys default to disabled with
 * an empty codec list.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VideoFallbackConfig(
    @SerialName("is_video_codec_fallback_enabled")
    val isVideoCodecFallbackEnabled: Boolean = false,

    @SerialName("video_resolution_fallback_codecs")
    val videoResolutionFallbackCodecs: List<String> = emptyList(),
)
