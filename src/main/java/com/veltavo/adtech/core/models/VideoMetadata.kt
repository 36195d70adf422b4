/*
 * Holds the player's content metadata in one flat, immutable value: ids for the ad server and
 * analytics, show and episode details, content length and start position, packages, type, ratings
 * and the resume point. Being a data class, two instances with equal fields are equal, and copy
 * makes altered versions.
 */
package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import java.util.Date

/**
 * What the ad-tech modules know about the video being played, from the player's content metadata.
 */
data class VideoMetadata(
    val adContentId: String?,
    val airDate: Date?,
    val channelAnalyticsId: String?,
    val channelAlternateId: String?,
    val channelCode: String?,
    val channelId: String?,
    val channelName: String?,
    val contentDuration: Duration,
    val episodeNumber: Int?,
    val episodeTitle: String?,
    val genre: List<String>,
    val programEndTime: MediaPosition?,
    val programStartTime: MediaPosition?,
    val seasonNumber: Int?,
    val showAnalyticsId: String?,
    val showTitle: String?,
    val startPositionInMs: MediaPosition,
    val videoContentPackages: List<PackageType>,
    val videoContentType: VideoType?,
    val isKidsContent: Boolean?,
    val contentRatings: List<ContentRating>,
    val resumePlaybackPosition: CorePlaybackPosition?,
    val deliniationId: String?,
) {
    /** The package a video is offered in. */
    enum class PackageType {
        FREE,
        REGISTERED,
        OTHER,
    }

    /** The kind of video. */
    enum class VideoType {
        /**
         * Ordinals follow the declaration order, so reordering these values changes ordinal and
         * compareTo results.
         */
        EPISODE,
        STANDALONE,
        FOLLOW_UP,
        TRAILER,
        CLIP,
        LIVE,
        LISTING,
    }
}
