package com.veltavo.player.common.models

import com.veltavo.player.common.core.PlaybackType

/**
 * Later defaults read earlier parameters: initialPlaybackPosition comes from startPosition, and
 * originalTitle and originalSubtitle copy title and subtitle unless passed explicitly.
 */
data class ContentMetadata(
    val id: String,
    val title: String,
    val subtitle: String,
    val collectionId: String,
    val initialStreamMode: StreamMode = StreamMode.Vod,
    val videoAboutToEndMs: Long = 0L,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val seasonLabel: String? = null,
    val episodeLabel: String? = null,
    val heroImageUrl: String? = null,
    val images: List<Image> = listOf(),
    /**
     * Value that tells us upfront what type of content is being played.
     */
    var playbackType: PlaybackType? = null,
    val extras: Map<String, Any>? = null,
    val startPosition: StartPosition = StartPosition.Position(0L),
    /** Optional playback id. */
    val playbackId: String? = null,
    val initialPlaybackPosition: PlaybackPosition = startPosition.toPlaybackPosition(),

    /** The original title; defaults to [title]. */
    val originalTitle: String = title,
    /** The original subtitle; defaults to [subtitle]. */
    val originalSubtitle: String = subtitle,
)
