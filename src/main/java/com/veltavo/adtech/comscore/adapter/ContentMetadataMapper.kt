/*
 * Converts the domain ContentItem into the Streaming SDK's ContentMetadata. Small when-mappers
 * turn each enum field into an integer code. applyContentFields copies the fields shared by both
 * content kinds onto a builder, and buildContentMetadata adds the fields specific to LinearContent
 * or OnDemandContent before building.
 */
package com.veltavo.adtech.comscore.adapter

import com.comscore.streaming.ContentMetadata
import com.veltavo.adtech.comscore.domain.models.ContentItem
import com.veltavo.adtech.comscore.domain.models.LinearContent
import com.veltavo.adtech.comscore.domain.models.OnDemandContent

fun ContentItem.ContentDeliveryMode.toDeliveryModeCode() = when (this) {
    ContentItem.ContentDeliveryMode.LINEAR -> 501
    ContentItem.ContentDeliveryMode.ON_DEMAND -> 502
}

fun ContentItem.DistributionModel.toDistributionModelCode() = when (this) {
    ContentItem.DistributionModel.TV_AND_ONLINE -> 901
    ContentItem.DistributionModel.EXCLUSIVELY_ONLINE -> 902
}

fun ContentItem.MediaFormat.toMediaFormatCode() = when (this) {
    ContentItem.MediaFormat.FULL_CONTENT_GENERIC -> 1001
    ContentItem.MediaFormat.PARTIAL_CONTENT_GENERIC -> 1004
    ContentItem.MediaFormat.FULL_CONTENT_EPISODE -> 1002
    ContentItem.MediaFormat.PREVIEW_EPISODE -> 1008
}

fun ContentItem.MediaType.toMediaTypeCode() = when (this) {
    ContentItem.MediaType.SHORT_FORM_ON_DEMAND -> 111
    ContentItem.MediaType.LONG_FORM_ON_DEMAND -> 112
    ContentItem.MediaType.LIVE -> 113
}

/**
 * A null mediaFormat is skipped, while the other fields are always set. Returns the same builder
 * so calls can be chained.
 */
fun ContentMetadata.Builder.applyContentFields(comscoreContentMetadata: ContentItem): ContentMetadata.Builder {
    this.uniqueId(comscoreContentMetadata.uniqueId)
    this.publisherName(comscoreContentMetadata.publisherName)
    comscoreContentMetadata.mediaFormat?.let { this.mediaFormat(it.toMediaFormatCode()) }
    this.mediaType(comscoreContentMetadata.mediaType.toMediaTypeCode())
    this.length(comscoreContentMetadata.length)
    this.customLabels(comscoreContentMetadata.customLabels)
    this.distributionModel(comscoreContentMetadata.distributionModel.toDistributionModelCode())
    this.dictionaryClassificationC3(comscoreContentMetadata.dictionaryClassificationC3)
    this.dictionaryClassificationC4(comscoreContentMetadata.dictionaryClassificationC4)
    this.dictionaryClassificationC6(comscoreContentMetadata.dictionaryClassificationC6)
    this.deliveryMode(comscoreContentMetadata.deliveryMode.toDeliveryModeCode())
    this.videoDimensions(
        comscoreContentMetadata.videoDimensions.width,
        comscoreContentMetadata.videoDimensions.height
    )
    return this
}

/**
 * This when is an expression with no else branch, so LinearContent and OnDemandContent cover every
 * ContentItem. A caller may pass its own builder, which receives all the fields before build is
 * called on it.
 */
fun ContentItem.buildContentMetadata(builder: ContentMetadata.Builder = ContentMetadata.Builder()) : ContentMetadata = when (this) {
    is LinearContent -> {
        builder.applyContentFields(this)
        // Linear content adds only the station code and title on top of the shared fields.
        builder.stationCode(stationCode)
        builder.stationTitle(stationTitle)
        builder.build()
    }
    is OnDemandContent -> {
        // Each airing date and time is optional and set independently. For example, a tvAiringDate
        // with no tvAiringTime calls dateOfTvAiring alone and never calls timeOfTvAiring.
        tvAiringDate?.let { builder.dateOfTvAiring(it.year, it.month, it.day) }
        tvAiringTime?.let { builder.timeOfTvAiring(it.hour, it.minute) }
        digitalAiringDate?.let { builder.dateOfDigitalAiring(it.year, it.month, it.day) }
        digitalAiringTime?.let { builder.timeOfDigitalAiring(it.hour, it.minute) }
        builder.applyContentFields(this)
        builder.stationCode(stationCode)
        builder.stationTitle(stationTitle)
        builder.episodeTitle(episodeTitle)
        builder.episodeNumber(episodeNumber)
        builder.episodeSeasonNumber(episodeSeasonNumber)
        builder.classifyAsCompleteEpisode(classifyAsCompleteEpisode)
        builder.programTitle(programTitle)
        builder.programId(programId)
        builder.build()
    }

}
