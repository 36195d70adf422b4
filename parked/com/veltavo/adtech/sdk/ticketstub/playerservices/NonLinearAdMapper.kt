package com.veltavo.adtech.sdk.ticketstub.playerservices

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import java.util.concurrent.TimeUnit

/**
 * Maps a non-linear ad from the player timeline into the ticket stub model. Only the first image
 * URL is kept, and optional source metadata, time offset and overlay duration stay null when
 * absent.
 */
fun NonLinearAdData.toAdModel(): TicketStubAd {
    return TicketStubAd(
        adSystemTag = adId,
        adSourceMetadata = adSourceMetadata?.let { adSourceMetadata ->
            Ad.AdSourceMetadata(
                adId = adSourceMetadata.adId,
                campaignId = adSourceMetadata.campaignId,
                creativeId = adSourceMetadata.creativeId,
                creativeName = adSourceMetadata.creativeName,
                copyCode = adSourceMetadata.copyCode,
                adSystem = adSourceMetadata.adSystem,
                streamProviderSessionId = adSourceMetadata.adSource,
            )
        },
        image = images.firstOrNull()?.url,
        creativeId = creativeId,
        creativeName = title,
        adTargeting = TicketStubAd.TicketStubTargeting(
            impressionUrlsList = beacons.impressions,
            completeUrlsList = beacons.completes,
        ),
        timeOffset = timeOffset?.let {
            // toInt() drops any fractional seconds, so an offset of 12.7 becomes a 12 second
            // Duration.
            Duration(
                value = it.toInt(),
                unit = TimeUnit.SECONDS,
            )
        },
        durationMs = overlayDuration?.let {
            // Although the target field is named durationMs, the value is built in seconds, so an
            // overlay duration of 5 yields Duration(5, SECONDS).
            Duration(
                value = it.toInt(),
                unit = TimeUnit.SECONDS,
            )
        },
        width = width,
        height = height,
        clickThroughUrl = clickThroughUrl,
        errorUrlsList = error,
    )
}
