/*
 * Converts AdSparx response models into the SDK's ad models. toAdBreak is the main entry point: it
 * lays a pod's linear ads end to end from the pod's start position, maps each one with toAd, sums
 * their durations and can append a long placeholder ad. toAd passes the work to private helpers
 * for metadata, verification, interactive companions, icons and event tracking. The non-linear
 * mappers build ticket-stub, branded-content and pause ads from the same kinds of fields. Most
 * absent lists become empty lists, and when a required piece is missing a helper returns null.
 */
package com.veltavo.adtech.adsparx.services

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.extensions.nullIfBlank
import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.BrandedContentAd
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.ralranex.gmss.models.AdMetadata
import com.ralranex.gmss.models.AdPod
import com.ralranex.gmss.models.AdSparxAdCompanion
import com.ralranex.gmss.models.AdSparxIcon
import com.ralranex.gmss.models.AdSparxLinearAd
import com.ralranex.gmss.models.AdSparxNonLinearAd
import com.ralranex.gmss.models.AdSparxAdVerification
import kotlin.math.abs

/**
 * Maps from models defined in [com.ralranex.gmss.models] to `Ad-SDK` models.
 */
internal object AdSparxModelMapper {

    /**
     * Converts [AdPod] to [AdBreak].
     *
     * @param timeOffsetOverride Offset used instead of the pod's own offset, when given.
     * @param insertDanglingFiller Appends a placeholder ad after the mapped ads when the offset is positive.
     * @return An [AdBreak] object.
     */
    fun AdPod.toAdBreak(
        timeOffsetOverride: MediaPosition? = null,
        insertDanglingFiller: Boolean = false
    ): AdBreak {
        // Offsets within 100ms of zero are treated as zero.
        val adPodOffset = timeOffsetOverride ?: MediaPosition(offset)
        // The same rule covers negative offsets: -80 becomes 0, while -500 and 150 are kept as
        // given.
        val adOffset: MediaPosition = if (abs(adPodOffset.millis) < 100L) MediaPosition(0L) else adPodOffset

        val adsList = ads
        // Holds each ad's start position plus the end of the last ad. With a start of 0 and ad
        // durations 10000 and 15000, it is [0, 10000, 25000].
        val offsets = if (adsList.isEmpty()) {
            listOf(adOffset)
        } else {
            var runningOffset: MediaPosition = adOffset
            buildList(capacity = adsList.size + 1) {
                add(runningOffset)
                for (ad in adsList) {
                    runningOffset += Duration(ad.duration)
                    add(runningOffset)
                }
            }
        }

        // zip stops at the shorter list, so the final end offset is dropped and each ad gets its
        // own start position. With no ads the result is empty.
        val mappedAds = adsList.zip(offsets) { ad, offset ->
            ad.toAd(offset)
        }.toMutableList()

        // The id is the first non-blank value of id and fallbackId. If both are blank, it is a
        // string built from the pod type and the start position.
        val logId = id.nullIfBlank()
            ?: fallbackId.nullIfBlank()
            ?: "${type}[$adOffset]"

        // The pod's duration is the sum of the mapped ads' own durations, not a value read from
        // the offsets list. It is 0 for a pod with no ads.
        var adpodDuration = Duration(0L)
        mappedAds.forEach { ad -> adpodDuration += ad.duration }

        // The placeholder is added only when the start is strictly after 0. Pods at 0, including
        // those clamped from under 100, or at a negative offset never get one.
        if (insertDanglingFiller && adOffset > MediaPosition(0L)) {
            // Append a 48-hour placeholder ad after the mapped ads.
            val placeHolderDuration = Duration(value = 1000L * 60 * 60 * 48)
            // The placeholder starts right after the last ad: a start of 60000 with ads totalling
            // 25000 puts it at 85000. All of its other fields take LinearAd's defaults.
            mappedAds.add(
                LinearAd(
                    duration = placeHolderDuration,
                    startPosition = adOffset + adpodDuration,
                )
            )
            // The break's duration grows by the placeholder's 172,800,000, so it reaches well past
            // the real ads.
            adpodDuration += placeHolderDuration
        }

        // toList gives the break a separate read-only list, so later changes to mappedAds do not
        // reach it.
        return AdBreak(
            id = logId,
            ads = mappedAds.toList(),
            duration = adpodDuration,
            startPosition = adOffset,
            type = toBreakPosition(type),
            typeId = type,
            targeting = mapTargeting(targeting),
            beaconUrls = AdBreak.BeaconUrls(events.impressions.orEmpty(), events.complete.orEmpty())
        )
    }

    /**
     * Null exposure or placement-condition lists become empty lists.
     */
    private fun mapTargeting(targeting: AdPod.AdPodTargeting): AdBreak.AdBreakTargeting = AdBreak.AdBreakTargeting(
        exposures = targeting.exposures.orEmpty(),
        placementConditions = targeting.placementConditions.orEmpty()
    )

    /**
     * Maps one linear ad at the given start position. Verifications stay null when the source has
     * none, and entries without a usable OMID resource are dropped. Only the first companion and
     * the first icon are used, and missing events give a default AdTargetingData.
     */
    fun AdSparxLinearAd.toAd(timeOffset: MediaPosition): LinearAd =
        LinearAd(
            id = id,
            title = title,
            duration = Duration(duration),
            startPosition = timeOffset,
            skipOffset = skipOffset,
            type = toAdType(type),
            adSourceMetadata = adMetadata?.toCreativeMetadata(),
            verifications = adVerifications?.mapNotNull { it.toVerificationInfo() },
            error = error.orEmpty(),
            videoId = videoId,
            creativeId = creativeId,
            apiFramework = apiFramework,
            clickThroughUrl = clickThrough,
            viewableImpressions = viewableImpression,
            interactiveSource = companions?.firstOrNull()?.toInteractiveSource(),
            vastCreative = icons.firstOrNull()?.toVastCreative(),
            targeting = events?.toCreativeTargeting() ?: LinearAd.AdTargetingData()
        )

    /**
     * Copies the source metadata field by field, with no defaults or checks.
     */
    private fun AdMetadata.toCreativeMetadata(): Ad.AdSourceMetadata {
        return Ad.AdSourceMetadata(
            adId = adId,
            campaignId = campaignId,
            creativeId = creativeId,
            advertiserId = advertiserId,
            creativeName = creativeName,
            copyCode = copyCode,
            adSystem = adSystem,
            adSource = adSource
        )
    }

    /**
     * Null impression, quartile, midpoint and completion lists become empty, while clickTrackings
     * is passed on as given.
     */
    private fun AdSparxLinearAd.Events.toCreativeTargeting(): LinearAd.AdTargetingData {
        return LinearAd.AdTargetingData(
            impressions = this.impressions.orEmpty(),
            firstQuartiles = this.firstQuartiles.orEmpty(),
            midpoints = this.midpoints.orEmpty(),
            thirdQuartiles = this.thirdQuartiles.orEmpty(),
            completes = this.completes.orEmpty(),
            clickTracking = this.clickTrackings
        )
    }

    fun AdSparxAdVerification.toVerificationInfo(): LinearAd.AdVerificationInfo? {
        // Picks the first JavaScript resource whose apiFramework is exactly "omid", whose value is
        // non-null and whose browserOptional is true. A null browserOptional does not match.
        val resourceUrl = javaScriptResource?.find { it.apiFramework == "omid" && it.value != null && it.browserOptional == true }?.value
        val vendor = vendor
        val parameters = verificationParameters
        // All three parts are needed. If any one is missing, this returns null and the caller's
        // mapNotNull drops the entry.
        return if (resourceUrl == null || vendor == null || parameters == null) {
            null
        } else {
            LinearAd.AdVerificationInfo(
                vendor = vendor,
                resourceUrl = resourceUrl,
                parameters = parameters
            )
        }
    }

    /**
     * From response entity, check which interactive source is specified and map if accordingly
     */
    private fun AdSparxAdCompanion.toInteractiveSource(): LinearAd.InteractiveAdSource? {
        // The return null inside the url arguments exits the whole function. So a brightline mode
        // without a clickThrough, or an innovid mode with no HTML resource, yields no source, and
        // unknown modes yield none either.
        val mode = renderingMode ?: return null
        return when (mode) {
            "brightline", "brightline_selector" -> LinearAd.InteractiveAdSource.BrightlineInteractive(
                url = clickThrough ?: return null,
                hotspotInteractionMode = mode
            )
            "innovid" -> LinearAd.InteractiveAdSource.InnovidInteractive(
                url = htmlResources?.firstOrNull() ?: return null
            )
            else -> null
        }
    }

    /**
     * Returns null when program is missing, when apiFramework is not exactly "VAST", or when no
     * static resource has creativeType "image/png".
     */
    private fun AdSparxIcon.toVastCreative(): LinearAd.VastAdCreative? {
        // Only icons with a program and API Framework "VAST" are supported
        val program = program ?: return null
        val apiFramework = apiFramework
        if (apiFramework != "VAST") {
            return null
        }
        val resourceUrl = staticResources?.firstOrNull { it.creativeType == "image/png" }?.url ?: return null
        // A width of 0.0 becomes 206.0 and a height of 0.0 becomes 64.0; any other size, including
        // a negative one, is kept. The click-through and trackers come only from the first icon
        // click.
        return LinearAd.VastAdCreative(
            program = program,
            resourceUrl = resourceUrl,
            apiFramework = apiFramework,
            width = if (width == 0.0) 206.0 else width,
            height = if (height == 0.0) 64.0 else height,
            xPosition = xPosition,
            yPosition = yPosition,
            clickThroughUrl = iconClicks?.firstOrNull()?.iconClickThrough,
            vastTrackers = iconClicks?.firstOrNull()?.toVastTrackers() ?: emptyList()
        )
    }

    /**
     * Returns null when there are no fallback images, and the caller turns that into an empty
     * list. A fallback image without a static resource gives a tracker with a null url and type.
     */
    private fun AdSparxIcon.IconClick.toVastTrackers(): List<LinearAd.VastAdCreative.VastTracker>? {
        return iconClickFallbackImages?.map {
            LinearAd.VastAdCreative.VastTracker(
                width = it.width,
                altText = it.altText,
                resources = LinearAd.VastAdCreative.VastTracker.TrackerResource(
                    url = it.staticResource?.url,
                    type = it.staticResource?.creativeType
                ),
                height = it.height
            )
        }
    }

    /**
     * From response entity, create a [TicketStubAd] object when the ad type is a stub.
     */
    fun AdSparxNonLinearAd.toTicketStubAd(): TicketStubAd {
        // Uses the first static resource that has a URL, so earlier entries without one are
        // skipped. The offset and overlay duration stay null when the source has none.
        val staticResource = staticResources?.firstOrNull { it.url != null }
        return TicketStubAd(
            scalable = scalable,
            adType = "ticket-stub",
            timeOffset = offset?.let { Duration(it) },
            overlayDuration = overlayDuration?.let { Duration(it) },
            width = width,
            height = height,
            adSourceMetadata = adMetadata?.toCreativeMetadata(),
            creativeId = creativeId,
            error = error.orEmpty(),
            creativeUrl = staticResource?.url,
            creativeType = staticResource?.creativeType,
            targeting = TicketStubAd.TicketStubTargeting(
                impressions = events.impressions.orEmpty(),
                clickTracking = events.clickTrackings.orEmpty()
            ),
            adId = adMetadata?.adId,
            title = null
        )
    }

    /**
     * From response entity, create a [BrandedContentAd] object when the ad type is a special ad.
     */
    fun AdSparxNonLinearAd.toBrandedContentAd(): BrandedContentAd {
        // Unlike the ticket-stub and pause mappers, this takes the first static resource even when
        // its URL is null.
        val staticResource = staticResources?.firstOrNull()
        return BrandedContentAd(
            scalable = scalable,
            adType = "branded-content",
            timeOffset = offset?.let { Duration(it) },
            overlayDuration = overlayDuration?.let { Duration(it) },
            width = width,
            height = height,
            adSourceMetadata = adMetadata?.toCreativeMetadata(),
            creativeUrl = staticResource?.url,
            creativeType = staticResource?.creativeType,
            creativeId = creativeId,
            events = BrandedContentAd.BrandedContentEvents(
                impressions = events.impressions.orEmpty(),
                clickTracking = events.clickTrackings.orEmpty()
            ),
            error = error.orEmpty(),
            title = null
        )
    }

    /**
     * From response entity, create a [PauseAd] object when the ad type is a pause ad.
     */
    fun AdSparxNonLinearAd.toPauseAd(): PauseAd {
        // Chooses the resource the same way as toTicketStubAd, but sets adId to null instead of
        // reading it from adMetadata.
        val staticResource = staticResources?.firstOrNull { it.url != null }
        return PauseAd(
            adType = "pause",
            adSourceMetadata = adMetadata?.toCreativeMetadata(),
            creativeUrl = staticResource?.url,
            creativeType = staticResource?.creativeType,
            events = PauseAd.PauseAdEvents(
                impressions = events.impressions.orEmpty(),
                clickTracking = events.clickTrackings.orEmpty()
            ),
            creativeId = creativeId,
            error = error.orEmpty(),
            adId = null
        )
    }

    /**
     * Only "pre" and "pre0" give a preroll, and only "post" gives a postroll. Every other value,
     * including unknown ones, is treated as a midroll.
     */
    private fun toBreakPosition(position: String): AdBreak.AdBreakType = when (position) {
        "pre", "pre0" -> AdBreak.AdBreakType.PREROLL
        "post" -> AdBreak.AdBreakType.POSTROLL
        else -> AdBreak.AdBreakType.MIDROLL
    }

    /**
     * Maps the GMSS ad type to the core SDK ad type.
     */
    private fun toAdType(type: String?): LinearAd.AdType = when (type) {
        "SPONSOR" -> LinearAd.AdType.SPONSOR
        "KIDS_BUMPER" -> LinearAd.AdType.KIDS_BUMPER
        "FILLER" -> LinearAd.AdType.FILLER
        else -> LinearAd.AdType.AD
    }
}
