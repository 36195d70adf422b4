/*
 * Builds the ad-tech VideoMetadata from the player's ContentMetadata. Most fields are read by
 * string key from the untyped extras map, and the rest come from typed properties. String extras
 * and list entries pass through the lookup functions below to become package types, ratings and
 * video types. Playback positions are converted in both directions. Values of the wrong runtime
 * type are dropped through safe casts instead of failing.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.extensions.nullIfBlank
import com.veltavo.adtech.common.extensions.toBooleanOrNull
import com.veltavo.adtech.common.extensions.toNonBlankString
import com.veltavo.adtech.core.models.ContentRating
import com.veltavo.adtech.core.models.CorePlaybackPosition
import com.veltavo.adtech.core.models.StreamPosition
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlaybackPosition
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

internal fun toAdContent(contentMetadata: ContentMetadata): VideoMetadata {
    // A null extras map is treated as empty, so every field read from extras takes its fallback:
    // null, an empty list, or a zero Duration.
    val extras = contentMetadata.extras ?: emptyMap()
    return VideoMetadata(
        adContentId = extras["ANALYTICS_ID"].toNonBlankString(),
        airDate = (extras["AIR_DATE"] as? Long)?.let { Date(it) } ?: (extras["AIR_DATE"] as? Date),
        channelAnalyticsId = extras["CHANNEL_ANALYTICS_ID"].toNonBlankString(),
        channelAlternateId = extras["CHANNEL_ALTERNATE_ID"].toNonBlankString(),
        channelCode = extras["CHANNEL_CODE"].toNonBlankString(),
        channelId = extras["CHANNEL_ID"].toNonBlankString(),
        channelName = extras["CHANNEL_NAME"].toNonBlankString(),
        contentDuration = (extras["VIDEO_DURATION_MILLISECS"] as? Long)?.let {
            // The key must hold a Long. A missing entry or an Int, such as 90000 stored as an Int,
            // fails the safe cast, and the duration falls back to Duration(0L).
            Duration(it, TimeUnit.MILLISECONDS)
        } ?: Duration(0L),
        episodeNumber = contentMetadata.episodeNumber,
        episodeTitle = contentMetadata.subtitle.nullIfBlank(),
        genre = (extras["GENRES"] as? List<*>)?.filterIsInstance<String>().orEmpty(),
        programEndTime = (extras["PROGRAM_END_TIME_MS"] as? Long)?.let {
            // Unlike the duration, a missing or non-Long program time stays null instead of
            // defaulting to zero.
            MediaPosition(it, TimeUnit.MILLISECONDS)
        },
        programStartTime = (extras["PROGRAM_START_TIME_MS"] as? Long)?.let {
            MediaPosition(it, TimeUnit.MILLISECONDS)
        },
        seasonNumber = contentMetadata.seasonNumber,
        showAnalyticsId = extras["SHOW_ANALYTICS_ID"].toNonBlankString(),
        showTitle = contentMetadata.title.nullIfBlank(),
        startPositionInMs = MediaPosition(contentMetadata.startPosition.startPositionInMs),
        videoContentPackages = (extras["VIDEO_CONTENT_PACKAGES"] as? List<*>)
            ?.filterIsInstance<String>()
            ?.map(::toPackageType)
            .orEmpty(),
        videoContentType = extras["VIDEO_CONTENT_TYPE"].toNonBlankString()?.let(::toVideoType),
        isKidsContent = extras["KIDS_CONTENT"].toBooleanOrNull(),
        contentRatings = (extras["RATINGS"] as? List<*>)
            ?.filterIsInstance<String>()
            ?.map(::toContentRating)
            .orEmpty(),
        resumePlaybackPosition = contentMetadata.initialPlaybackPosition.toCorePlaybackPosition(),
        deliniationId = extras["delineation_id"].toNonBlankString()
    )
}

/**
 * A null receiver, or any subtype not listed, falls to else and yields null. Content and stream
 * positions both become ContentPosition with the same milliseconds, so the two can no longer be
 * told apart.
 */
fun PlaybackPosition?.toCorePlaybackPosition(): CorePlaybackPosition? = when (this) {
    is PlaybackPosition.StreamStartPosition -> CorePlaybackPosition.StreamStart
    is PlaybackPosition.ContentPlaybackPosition -> {
        CorePlaybackPosition.ContentPosition(MediaPosition(positionMs))
    }
    is PlaybackPosition.StreamPlaybackPosition -> {
        CorePlaybackPosition.ContentPosition(MediaPosition(positionMs))
    }
    is PlaybackPosition.LiveEdgePosition -> CorePlaybackPosition.LiveEdge
    else -> null
}

/**
 * A stream position the ad-tech SDK asks the player to seek to.
 */
internal fun toPlayerPositionMs(position: StreamPosition): PlaybackPosition =
    PlaybackPosition.StreamPlaybackPosition(position.millis)

/**
 * A ContentPosition always comes back as a StreamPlaybackPosition, so
 * ContentPlaybackPosition(5000) mapped forward and back becomes StreamPlaybackPosition(5000).
 * Because this when has no else branch, every CorePlaybackPosition case must be listed here for
 * the code to compile.
 */
fun CorePlaybackPosition.toPlayerPosition(): PlaybackPosition = when (this) {
    is CorePlaybackPosition.StreamStart -> PlaybackPosition.StreamStartPosition
    is CorePlaybackPosition.ContentPosition -> PlaybackPosition.StreamPlaybackPosition(position.millis)
    is CorePlaybackPosition.LiveEdge -> PlaybackPosition.LiveEdgePosition
}

/**
 * Matching ignores case and uses Locale.ROOT, so "free" gives FREE under any device locale.
 * Unrecognised strings such as "premium" give OTHER instead of being dropped.
 */
fun toPackageType(packageType: String) = when (packageType.uppercase(Locale.ROOT)) {
    "FREE" -> VideoMetadata.PackageType.FREE
    "REGISTERED" -> VideoMetadata.PackageType.REGISTERED
    else -> VideoMetadata.PackageType.OTHER
}

/**
 * Matching is exact and case-sensitive, so "pg" or "TV-PG" gives Unrated.
 */
fun toContentRating(rating: String) = when (rating) {
    "G" -> ContentRating.G
    "PG" -> ContentRating.PG
    "TV-Y7" -> ContentRating.TVY7
    "TV-Y7-FV" -> ContentRating.TVY7FV
    "TV-Y" -> ContentRating.TVY
    else -> ContentRating.Unrated
}

/**
 * Unknown types return null, which leaves videoContentType null in toAdContent.
 */
fun toVideoType(videoType: String) = when (videoType.uppercase(Locale.ROOT)) {
    "EPISODE" -> VideoMetadata.VideoType.EPISODE
    "STANDALONE" -> VideoMetadata.VideoType.STANDALONE
    "FOLLOW_UP" -> VideoMetadata.VideoType.FOLLOW_UP
    "TRAILER" -> VideoMetadata.VideoType.TRAILER
    "CLIP" -> VideoMetadata.VideoType.CLIP
    "LIVE" -> VideoMetadata.VideoType.LIVE
    "LISTING" -> VideoMetadata.VideoType.LISTING
    else -> null
}
