/*
 * Turns the loaded stream's metadata and the comScore config into the content and ad descriptions
 * comScore reports. buildContentItem sends VOD to OnDemandContent and every other stream type to
 * LinearContent, and fills each absent text field with NO_VALUE. adMetadataFactory returns a
 * factory that describes one ad of one break. An ad without an id is named by its break and start,
 * so break b7 with an ad at 30000 ms gives b7-30000. The session factories call both with their
 * own custom labels.
 */
package com.veltavo.adtech.comscore.domain

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.comscore.domain.models.AdMetadata
import com.veltavo.adtech.comscore.domain.models.ContentItem
import com.veltavo.adtech.comscore.domain.models.LinearContent
import com.veltavo.adtech.comscore.domain.models.OnDemandContent
import com.veltavo.adtech.comscore.domain.services.AdMetadataFactory
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.VideoMetadata
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Videos shorter than this are short-form on demand. */
private val LONG_FORM_MIN_MS = TimeUnit.MINUTES.toMillis(10)

/** comScore's value for a label that has no value. */
private const val NO_VALUE = "*null"

/**
 * The content of a loaded stream as comScore counts it: live and start-over streams as the
 * channel's linear content, VOD as on-demand content with its program and episode. The site,
 * sub-site and v-site of the config fill the C3, C4 and C6 classifications; the station code is
 * the config's code for the channel, else the channel's own code.
 */
internal fun buildContentItem(
    loadedMetadata: LoadedMetadata,
    video: VideoMetadata,
    config: ComscoreMetadata,
    playerDims: Dimensions,
    customLabels: Map<String, String>,
): ContentItem {
    // First the config's station code for the channel id, then the channel's own code, then
    // NO_VALUE; a channel id missing from the map, or a null map, falls through to channelCode.
    val stationCode = video.channelId?.let { config.stationCodeMap?.get(it) } ?: video.channelCode ?: NO_VALUE
    // Any channel id marks the content as also on TV; without one it is online only.
    val distribution = if (video.channelId != null) ContentItem.DistributionModel.TV_AND_ONLINE else ContentItem.DistributionModel.EXCLUSIVELY_ONLINE
    // Milliseconds; used as the on-demand length and for the long-form threshold.
    val length = video.contentDuration.millis
    return if (loadedMetadata.streamType == StreamType.VOD) {
        // Read in a UTC calendar, so the airing date and time are UTC, not device time; the month
        // gets +1 since Calendar counts months from zero.
        val airing = video.airDate?.let { Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { time = it } }
        // mediaType splits at LONG_FORM_MIN_MS: a 599000 ms video is short-form, a 600000 ms one
        // long-form.
        OnDemandContent(
            uniqueId = loadedMetadata.videoId,
            publisherName = config.publisherName,
            mediaFormat = when (video.videoContentType) {
                // Only episodes also count as complete episodes below.
                VideoMetadata.VideoType.EPISODE -> ContentItem.MediaFormat.FULL_CONTENT_EPISODE
                VideoMetadata.VideoType.TRAILER -> ContentItem.MediaFormat.PREVIEW_EPISODE
                VideoMetadata.VideoType.CLIP -> ContentItem.MediaFormat.PARTIAL_CONTENT_GENERIC
                // No video type leaves mediaFormat null; any other type not named here counts as
                // full generic content.
                null -> null
                else -> ContentItem.MediaFormat.FULL_CONTENT_GENERIC
            },
            mediaType = if (length >= LONG_FORM_MIN_MS) ContentItem.MediaType.LONG_FORM_ON_DEMAND else ContentItem.MediaType.SHORT_FORM_ON_DEMAND,
            length = length,
            customLabels = customLabels,
            distributionModel = distribution,
            dictionaryClassificationC3 = config.site ?: NO_VALUE,
            dictionaryClassificationC4 = config.subSite ?: NO_VALUE,
            dictionaryClassificationC6 = config.vSite ?: NO_VALUE,
            deliveryMode = ContentItem.ContentDeliveryMode.ON_DEMAND,
            videoDimensions = playerDims,
            tvAiringDate = airing?.let { OnDemandContent.AiringDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH) + 1, it.get(Calendar.DAY_OF_MONTH)) },
            tvAiringTime = airing?.let { OnDemandContent.AiringTime(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) },
            digitalAiringDate = null,
            digitalAiringTime = null,
            stationCode = stationCode,
            stationTitle = video.channelName ?: NO_VALUE,
            episodeTitle = video.episodeTitle ?: NO_VALUE,
            episodeNumber = video.episodeNumber?.toString() ?: NO_VALUE,
            episodeSeasonNumber = video.seasonNumber?.toString() ?: NO_VALUE,
            classifyAsCompleteEpisode = video.videoContentType == VideoMetadata.VideoType.EPISODE,
            programTitle = video.showTitle ?: NO_VALUE,
            programId = video.showAnalyticsId ?: NO_VALUE,
        )
    } else {
        // Linear content reports no length, always LIVE and full generic content, and no episode
        // or program fields.
        LinearContent(
            uniqueId = loadedMetadata.videoId,
            publisherName = config.publisherName,
            mediaFormat = ContentItem.MediaFormat.FULL_CONTENT_GENERIC,
            mediaType = ContentItem.MediaType.LIVE,
            length = 0L,
            customLabels = customLabels,
            distributionModel = distribution,
            dictionaryClassificationC3 = config.site ?: NO_VALUE,
            dictionaryClassificationC4 = config.subSite ?: NO_VALUE,
            dictionaryClassificationC6 = config.vSite ?: NO_VALUE,
            deliveryMode = ContentItem.ContentDeliveryMode.LINEAR,
            videoDimensions = playerDims,
            stationCode = stationCode,
            stationTitle = video.channelName ?: NO_VALUE,
        )
    }
}

/**
 * Describes each ad by its id (else its break and start), title and length; its position from the
 * break's place in a VOD stream, live for every ad of a live stream.
 */
internal fun adMetadataFactory(config: ComscoreMetadata, streamType: StreamType) = AdMetadataFactory { ad, adBreak ->
    AdMetadata(
        uniqueId = ad.id ?: "${adBreak.id}-${ad.startPosition.millis}",
        title = ad.title ?: NO_VALUE,
        siteId = config.site,
        server = adBreak.typeId ?: NO_VALUE,
        length = ad.duration.millis,
        customLabels = emptyMap(),
        position = if (streamType != StreamType.VOD) {
            // Every ad outside VOD is LIVE, whatever its break type.
            AdMetadata.AdPosition.LIVE
        } else {
            // In VOD the break's type picks the position; UNKNOWN maps to OTHER.
            when (adBreak.type) {
                AdBreak.AdBreakType.PREROLL -> AdMetadata.AdPosition.ON_DEMAND_PRE_ROLL
                AdBreak.AdBreakType.MIDROLL -> AdMetadata.AdPosition.ON_DEMAND_MID_ROLL
                AdBreak.AdBreakType.POSTROLL -> AdMetadata.AdPosition.ON_DEMAND_POST_ROLL
                AdBreak.AdBreakType.UNKNOWN -> AdMetadata.AdPosition.OTHER
            }
        },
        owner = AdMetadata.AdOwner.MULTIPLE,
        deliveryType = AdMetadata.AdDeliveryType.NATIONAL,
    )
}
