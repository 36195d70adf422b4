/*
 * Builds an ad event: the constructor sets the required fields in order and range-checks the
 * numbers, so a value below its minimum fails construction with BelowMinimumValueError. The
 * setters add optional creative, campaign and duration details later.
 */
package com.veltavo.android.events.payloads

/**
 * An ad event. The ad's sequence in its pod starts at 1 and the pod has at least one ad.
 */
class AdPayload(
    streamProviderSessionId: String,
    header: Header,
    adSequence: Int,
    adType: String,
    contentPosition: Long,
    streamPosition: Long,
    assetId: String,
    adTitle: String,
    adFlags: Byte,
    adPodCount: Byte,
    breakType: String,
    playbackType: String,
    videoId: String,
    streamType: String,
) : EventPayload("ad") {
    init {
        put("header", header)
        put("streamProviderSessionId", streamProviderSessionId)
        // With the minimum at 1, adSequence 0 throws, while the positions below use the default
        // minimum and accept 0.
        putAtLeast("adSequence", adSequence, 1L)
        put("adType", adType)
        putAtLeast("contentPosition", contentPosition)
        putAtLeast("streamPosition", streamPosition)
        put("assetId", assetId)
        put("adTitle", adTitle)
        putAtLeast("adFlags", adFlags)
        putAtLeast("adPodCount", adPodCount, 1L)
        put("breakType", breakType)
        put("playbackType", playbackType)
        put("videoId", videoId)
        put("streamType", streamType)
    }

    fun setDuration(duration: Float) = putAtLeast("duration", duration)
    /**
     * A null creativeName removes any name set before instead of writing null.
     */
    fun setCreativeName(creativeName: String?) = put("creativeName", creativeName)
    fun setCreativeId(creativeId: String) = put("creativeId", creativeId)
    fun setThirdPartyCreativeId(thirdPartyCreativeId: String) = put("thirdPartyCreativeId", thirdPartyCreativeId)
    fun setAdId(adId: String) = put("adId", adId)
    fun setCampaignId(campaignId: String) = put("campaignId", campaignId)
}
