/*
 * Converts a Video into the ContentMetadata the player uses, and maps broadcast types to stream
 * modes. toContentMetadata picks either the channel id or the video id, chooses the initial stream
 * mode, and attaches an extras map of analytics fields plus rating fields. The companion's
 * lastPlayerState is read once per mapping and then reset to UNKNOWN. A playback type set before a
 * call therefore applies only to the next mapped video.
 */
package com.veltavo.tve.player.mapper

import com.veltavo.luna.data.models.BroadcastType
import com.veltavo.luna.data.models.Rating
import com.veltavo.luna.data.models.Video
import com.veltavo.luna.utils.VideoUtils
import com.veltavo.player.common.core.PlaybackType
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.StreamMode
import com.veltavo.tve.extensions.ChannelContentCheck
import java.util.Date
import java.util.Locale

class PlayerVideoMapper {

    /**
     * Missing strings become empty strings, missing numbers become 0, missing dates become
     * Date(0), the epoch, and missing lists become empty lists. Every listed key is therefore
     * always present. Rating keys from buildRatingsMap are added after these.
     */
    private fun buildAnalyticsMap(video: Video): Map<String, Any> {
        return mapOf(
            "ANALYTICS_ID" to (video.analyticsId ?: ""),
            "FREEWHEEL_ASSET_ID" to (video.freewheelAssetId ?: ""),
            "CHANNEL_ID" to (video.channel?.id ?: ""),
            "CHANNEL_ALTERNATE_ID" to (video.channel?.alternateId ?: ""),
            "CHANNEL_NAME" to (video.channel?.name ?: ""),
            "CHANNEL_ANALYTICS_ID" to (video.channel?.analyticsId ?: ""),
            "VIDEO_DURATION_MILLISECS" to (video.videoDuration?.toLong() ?: 0L),
            "SPORT_NAME" to (video.sports.firstOrNull()?.name ?: ""),
            "EVENT_NAME" to (video.events.firstOrNull()?.name ?: ""),
            "COMPETITION_NAME" to (video.competitions.firstOrNull()?.name ?: ""),
            "USER_PACKAGES" to (video.userPackages ?: emptyList()),
            "VIDEO_CONTENT_TYPE" to (video.videoType?.lowercase(Locale.US) ?: ""),
            "PROGRESS_REPORT_INTERVAL" to 0L,
            "SEASON_NUMBER" to (video.seasonNumber?.toString() ?: ""),
            "EPISODE_NUMBER" to (video.episodeNumber?.toString() ?: ""),
            "SCHEDULE_START_DATE" to (video.scheduleStart ?: Date(0)),
            "SCHEDULE_END_DATE" to (video.scheduleEnd ?: Date(0)),
            "PUBLISH_START_DATE" to (video.publishStart ?: Date(0)),
            "PUBLISH_END_DATE" to (video.publishEnd ?: Date(0)),
            "SSAI_INFO" to "",
            "SSAI_PROVIDER" to "",
            "AIR_DATE" to (video.airDate ?: Date(0)),
            "GENRES" to video.genres.map { it.id },
            "CDN" to "",
            "SHOW_ANALYTICS_ID" to (video.show?.analyticsId ?: ""),
            "VIDEO_CONTENT_PACKAGES" to video.contentPackages.mapNotNull { it.name },
            "CHANNEL_CODE" to (video.channel?.code ?: "")
        ) + buildRatingsMap(video.ratings)
    }

    /**
     * Later ratings overwrite earlier ones under the same key. Only the last image rating with a
     * non-null url and the last text rating are kept. Descriptor ratings add nothing, so an empty
     * list gives an empty map.
     */
    private fun buildRatingsMap(ratings: List<Rating>): Map<String, String> {
        val ratingsMap = mutableMapOf<String, String>()
        ratings.forEach {
            when (it) {
                is Rating.ImageRating -> it.image.url
                    ?.let { ratingImageUrl ->
                        ratingsMap["EPISODE_RATING_IMAGE_URL"] = ratingImageUrl
                    }

                is Rating.TextRating -> ratingsMap["EPISODE_RATING_TEXT"] = it.text
                is Rating.DescriptorRating -> {}
            }
        }
        return ratingsMap
    }

    /**
     * Only OnNow and Live map to start-over modes; every other broadcast type falls back to Vod.
     */
    fun toStreamMode(broadcastType: BroadcastType) = when (broadcastType) {
        BroadcastType.OnNow -> StreamMode.StartOverOnNow
        BroadcastType.Live -> StreamMode.StartOverLive
        else -> StreamMode.Vod
    }

    fun toContentMetadata(param: Video): ContentMetadata {
        // The value is copied and then reset in the same call, so this video alone gets the
        // playback type set beforehand. Later calls get UNKNOWN until someone sets it again.
        val playerType = lastPlayerState
        //Reset it after we copied the value.
        lastPlayerState = PlaybackType.UNKNOWN
        // For channel content, the id is the channel id, or empty if there is none, and not the
        // video id. The stream mode is Channel whatever broadcastType says.
        val isChannelContent = ChannelContentCheck.isChannelContent(param)
        return ContentMetadata(
            id = if (isChannelContent) {
                param.channel?.id ?: ""
            } else {
                param.id ?: ""
            },
            title = param.name ?: "",
            subtitle = VideoUtils.getShowName(param),
            collectionId = "",
            initialStreamMode = if (ChannelContentCheck.isChannelContent(param)) StreamMode.Channel
            else toStreamMode(BroadcastType.fromValue(param.broadcastType ?: "")),
            seasonNumber = param.seasonNumber,
            episodeNumber = param.episodeNumber,
            heroImageUrl = param.images.firstOrNull()?.url ?: "",
            playbackType = playerType,
            extras = buildAnalyticsMap(param)
        )
    }

    /**
     * Because lastPlayerState lives in the companion object, every PlayerVideoMapper instance
     * shares it.
     */
    companion object{
        // Playback type handed to the next mapped content, then reset.
        var lastPlayerState : PlaybackType = PlaybackType.UNKNOWN
    }

}
