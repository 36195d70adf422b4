package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.eventstreams.attributes.AdAttributes

class AdAttributesModel(
    ad: Ad,
) : AdAttributes {
    /**
     * Names cross over here: assetId takes the creative, thirdPartyCreativeId the creativeId, and
     * adDescription the adId.
     */
    override val assetId: String = ad.creative
    /**
     * Fields read from adSourceMetadata become null when that metadata is absent.
     */
    override val creativeId: String? = ad.adSourceMetadata?.creativeId2
    override val creativeName: String? = ad.adSourceMetadata?.creativeName
    override val thirdPartyCreativeId: String = ad.creativeId
    override val adDescription: String = ad.adId
    override val adId: String? = ad.adSourceMetadata?.adId2
    override val campaignId: String? = ad.adSourceMetadata?.campaignId
}
