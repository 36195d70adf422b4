/*
 * Models the content a comScore session is reported under, as a sealed interface with two data
 * classes. LinearContent, for a live channel stream, adds only a station code and title.
 * OnDemandContent adds airing dates and times, episode and program details, and whether to
 * classify it as a complete episode. Because the interface is sealed, a when over ContentItem is
 * exhaustive with these two cases. As data classes, two items are equal only when every field,
 * custom labels included, is equal.
 */
package com.veltavo.adtech.comscore.domain.models

import com.veltavo.adtech.common.Dimensions

/**
 * The content comScore counts a playback session under, in the labels of its content metadata.
 */
sealed interface ContentItem {
    val uniqueId: String
    val publisherName: String
    /**
     * Nullable, unlike the other enum fields, so code that reads it must handle a missing format.
     */
    val mediaFormat: MediaFormat?
    val mediaType: MediaType
    /** In milliseconds. */
    val length: Long
    /**
     * Extra labels by name; a Map holds each name once, so a repeated name keeps one value.
     */
    val customLabels: Map<String, String>
    val distributionModel: DistributionModel
    val dictionaryClassificationC3: String
    val dictionaryClassificationC4: String
    val dictionaryClassificationC6: String
    /**
     * Set on its own, not derived from which subtype holds it.
     */
    val deliveryMode: ContentDeliveryMode
    val videoDimensions: Dimensions

    enum class ContentDeliveryMode { LINEAR, ON_DEMAND }

    enum class DistributionModel { TV_AND_ONLINE, EXCLUSIVELY_ONLINE }

    enum class MediaFormat { FULL_CONTENT_GENERIC, PARTIAL_CONTENT_GENERIC, FULL_CONTENT_EPISODE, PREVIEW_EPISODE }

    enum class MediaType { SHORT_FORM_ON_DEMAND, LONG_FORM_ON_DEMAND, LIVE }
}

/** A channel's live stream. */
data class LinearContent(
    override val uniqueId: String,
    override val publisherName: String,
    override val mediaFormat: ContentItem.MediaFormat?,
    override val mediaType: ContentItem.MediaType,
    override val length: Long,
    override val customLabels: Map<String, String>,
    override val distributionModel: ContentItem.DistributionModel,
    override val dictionaryClassificationC3: String,
    override val dictionaryClassificationC4: String,
    override val dictionaryClassificationC6: String,
    override val deliveryMode: ContentItem.ContentDeliveryMode,
    override val videoDimensions: Dimensions,
    val stationCode: String,
    val stationTitle: String,
) : ContentItem

/** A video played on demand, with its program, episode and airing. */
data class OnDemandContent(
    override val uniqueId: String,
    override val publisherName: String,
    override val mediaFormat: ContentItem.MediaFormat?,
    override val mediaType: ContentItem.MediaType,
    override val length: Long,
    override val customLabels: Map<String, String>,
    override val distributionModel: ContentItem.DistributionModel,
    override val dictionaryClassificationC3: String,
    override val dictionaryClassificationC4: String,
    override val dictionaryClassificationC6: String,
    override val deliveryMode: ContentItem.ContentDeliveryMode,
    override val videoDimensions: Dimensions,
    val tvAiringDate: AiringDate?,
    val tvAiringTime: AiringTime?,
    val digitalAiringDate: AiringDate?,
    val digitalAiringTime: AiringTime?,
    val stationCode: String,
    val stationTitle: String,
    val episodeTitle: String,
    val episodeNumber: String,
    val episodeSeasonNumber: String,
    val classifyAsCompleteEpisode: Boolean,
    val programTitle: String,
    val programId: String,
) : ContentItem {
    /** [month] counted from 1. */
    data class AiringDate(val year: Int, val month: Int, val day: Int)

    /**
     * Hour and minute only, with no range check here; on-demand airings may leave it null.
     */
    data class AiringTime(val hour: Int, val minute: Int)
}
