/*
 * Converts the domain ad model into the Streaming SDK's AdvertisementMetadata. Each enum is turned
 * into the integer code that the builder accepts, and the current content metadata is attached as
 * the ad's related content.
 */
package com.veltavo.adtech.comscore.adapter

import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.ContentMetadata
import com.veltavo.adtech.comscore.domain.models.AdMetadata

fun AdMetadata.AdDeliveryType.toDeliveryTypeCode() = when (this) {
    AdMetadata.AdDeliveryType.NATIONAL -> 1101
}

fun AdMetadata.AdPosition.toAdPositionCode() = when (this) {
    AdMetadata.AdPosition.ON_DEMAND_PRE_ROLL -> 211
    AdMetadata.AdPosition.ON_DEMAND_MID_ROLL -> 212
    AdMetadata.AdPosition.ON_DEMAND_POST_ROLL -> 213
    AdMetadata.AdPosition.LIVE -> 221
    AdMetadata.AdPosition.OTHER -> 200
}

fun AdMetadata.AdOwner.toAdOwnerCode() = when (this) {
    AdMetadata.AdOwner.MULTIPLE -> 1203
}

fun AdMetadata.buildAdvertisementMetadata(
    adBuilder: AdvertisementMetadata.Builder = AdvertisementMetadata.Builder(),
    contentMetadata: ContentMetadata?
): AdvertisementMetadata {

    adBuilder.uniqueId(uniqueId)
    adBuilder.title(title)
    adBuilder.siteId(siteId)
    adBuilder.server(server)
    adBuilder.length(length)
    adBuilder.customLabels(customLabels)
    // A null position leaves mediaType unset on the builder rather than writing a default code.
    position?.let { adBuilder.mediaType(it.toAdPositionCode()) }
    adBuilder.owner(owner.toAdOwnerCode())
    adBuilder.deliveryType(deliveryType.toDeliveryTypeCode())

    // The content metadata is passed through unchanged. It is null when the adapter has no cached
    // content, so the ad is then built without related content.
    adBuilder.relatedContentMetadata(contentMetadata)

    return adBuilder.build()
}
