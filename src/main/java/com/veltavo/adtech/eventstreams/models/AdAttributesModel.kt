/*
 * Copies an ad's identifiers into AdAttributes once, at construction. Some values come from the
 * ad's source metadata, and others are read through subtype-specific helpers.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.BrandedContentAd
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.eventstreams.attributes.AdAttributes

class AdAttributesModel(
    ad: Ad,
) : AdAttributes {
    /**
     * Falls back to an empty string when the subtype's creative URL is null.
     */
    override val assetId: String = ad.creative().orEmpty()
    /**
     * Null when the ad has no source metadata; the same holds for creativeName, adId and
     * campaignId.
     */
    override val creativeId: String? = ad.adSourceMetadata?.creativeId
    override val creativeName: String? = ad.adSourceMetadata?.creativeName
    override val thirdPartyCreativeId: String? = ad.creativeId()
    /**
     * Holds the ad's own adId, or empty if it is null, while adId below comes from the source
     * metadata instead.
     */
    override val adDescription: String = ad.adId.orEmpty()
    override val adId: String? = ad.adSourceMetadata?.adId
    override val campaignId: String? = ad.adSourceMetadata?.campaignId
}

/** The creative (its URL) of an overlay ad. */
private fun Ad.creative(): String? = when (this) {
    is PauseAd -> creativeUrl
    is TicketStubAd -> creativeUrl
    is BrandedContentAd -> creativeUrl
}

/**
 * Reads the creativeId field of whichever of the three overlay subtypes the ad is.
 */
private fun Ad.creativeId(): String? = when (this) {
    is PauseAd -> creativeId
    is TicketStubAd -> creativeId
    is BrandedContentAd -> creativeId
}
