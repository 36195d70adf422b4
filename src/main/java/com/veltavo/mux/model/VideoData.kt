/*
 * Holds a played video's details; toVideoData copies them under Mux's keys into a new object on
 * each call.
 */
package com.veltavo.mux.model

/** What Mux is told of the video played. */
data class VideoData(
    val id: String,
    val title: String,
    val subtitle: String?,
    val duration: Long,
    val description: String,
    val encoding: String,
    val cdn: String,
    val sourceUrl: String,
    val isLive: Boolean,
    val packagingProfile: String,
) {
    fun toVideoData(): com.mux.stats.sdk.core.model.g = com.mux.stats.sdk.core.model.g().apply {
        put("video_id", id)
        put("video_title", title)
        put("video_series", subtitle)
        put("video_duration", duration)
        // description, cdn, sourceUrl and packagingProfile go as null when empty, while title and
        // encoding are passed even when empty.
        put("video_description", description.ifEmpty { null })
        put("video_encoding_variant", encoding)
        put("video_cdn", cdn.ifEmpty { null })
        put("video_source_url", sourceUrl.ifEmpty { null })
        // The on-demand case is "on-demand" here, while MuxConfig.getEncodingProfile says "vod"
        // for it.
        put("video_stream_type", if (isLive) "live" else "on-demand")
        put("video_variant_name", packagingProfile.ifEmpty { null })
    }
}
