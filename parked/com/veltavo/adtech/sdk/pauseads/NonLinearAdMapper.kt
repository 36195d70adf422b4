package com.veltavo.adtech.sdk.pauseads

import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData

/**
 * Maps parsed VAST non-linear data to a pause ad. Only the first image becomes the creative, so no
 * images gives a null creative.
 */
internal fun NonLinearAdData.toAdModel(): PauseAd = PauseAd(
    adId = adId,
    adSourceMetadata = adSourceMetadata?.let {
        // Source metadata is copied only when present and otherwise stays null.
        Ad.AdSourceMetadata(
            adId = it.adId,
            campaignId = it.campaignId,
            creativeId = it.creativeId,
            creativeName = it.creativeName,
            copyCode = it.copyCode,
            adSystem = it.adSystem,
            adSource = it.adSource
        )
    },
    creative = images.firstOrNull()?.url,
    creativeId = creativeId,
    title = title,
    events = PauseAd.PauseAdEvents(
        impressions = beacons.impressions,
        completions = beacons.completes
    ),
    error = error
)
