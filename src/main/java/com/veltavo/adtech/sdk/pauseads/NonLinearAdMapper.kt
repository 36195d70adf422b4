/*
 * Converts player non-linear VAST data into a PauseAd. The ad type falls back to "pause", and
 * source metadata is copied field by field only when present. The creative URL and creative type
 * both come from the first image and are null when there are no images.
 */
package com.veltavo.adtech.sdk.pauseads

import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData

internal fun NonLinearAdData.toAdModel(): PauseAd = PauseAd(
    adType = type ?: "pause",
    adId = adId,
    adSourceMetadata = adSourceMetadata?.let {
        Ad.AdSourceMetadata(
            adId = it.getAdId(),
            campaignId = it.getCampaignId(),
            creativeId = it.getCreativeId(),
            creativeName = it.getCreativeName(),
            copyCode = it.getCopyCode(),
            adSystem = it.getAdSystem(),
            adSource = it.getAdSource()
        )
    },
    creativeUrl = images.firstOrNull()?.url,
    creativeType = images.firstOrNull()?.creativeType,
    creativeId = creativeId,
    title = title,
    events = PauseAd.PauseAdEvents(
        impressions = beacons.impressions,
        clickTracking = emptyList(),
        completions = beacons.completes
    ),
    error = errorUrls
)
