package com.veltavo.adtech.sdk.ticketstub.playerservices

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import java.util.concurrent.TimeUnit

/**
 * Maps a non-linear ad from the player timeline into the ticket stub model. Only the first image
 * (its URL and type) is kept, and optional source metadata, time offset and overlay duration stay
 * null when absent.
 */
fun NonLinearAdData.toAdModel(): TicketStubAd {
    return TicketStubAd(
        scalable = null,
        adType = type ?: "ticket-stub",
        adId = adId,
        adSourceMetadata = adSourceMetadata?.let { adSourceMetadata ->
            Ad.AdSourceMetadata(
                adId = adSourceMetadata.getAdId(),
                campaignId = adSourceMetadata.getCampaignId(),
                creativeId = adSourceMetadata.getCreativeId(),
                creativeName = adSourceMetadata.getCreativeName(),
                copyCode = adSourceMetadata.getCopyCode(),
                adSystem = adSourceMetadata.getAdSystem(),
                adSource = adSourceMetadata.getAdSource(),
            )
        },
        creativeUrl = images.firstOrNull()?.url,
        creativeType = images.firstOrNull()?.creativeType,
        creativeId = creativeId,
        title = title,
        targeting = TicketStubAd.TicketStubTargeting(
            impressions = beacons.impressions,
            clickTracking = emptyList(),
            completions = beacons.completes,
        ),
        timeOffset = timeOffset?.let {
            // The timeline gives whole seconds, so an offset of 12 becomes a 12 second Duration.
            Duration(
                value = it.toLong(),
                unit = TimeUnit.SECONDS,
            )
        },
        overlayDuration = overlayDuration?.let {
            // Also in seconds: an overlay duration of 5 yields Duration(5, SECONDS).
            Duration(
                value = it.toLong(),
                unit = TimeUnit.SECONDS,
            )
        },
        width = width,
        height = height,
        clickThroughUrl = clickThroughUrl,
        error = errorUrls,
    )
}
