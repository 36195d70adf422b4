/*
 * Decodes suppression lists keyed by content ID and by stream type.
 */
package com.veltavo.player.featureconfig

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys yield no content IDs but the stream types "LIVE" and "VOD".
 */
@Serializable
data class PlaybackFeatureConfig(
    @SerialName("suppress_for_content_ids")
    val suppressForContentIds: List<String> = emptyList(),

    @SerialName("suppress_for_stream_types")
    val suppressForStreamTypes: List<String> = listOf("LIVE", "VOD"),
)
