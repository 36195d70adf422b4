/*
 * Converts the ad timeline model built from ManifestPeriod, AdBreak and Ad objects into the
 * player's Timeline, which a RangeBuilder assembles. toTimeline is the only public entry: it walks
 * the period's children, turning AdBreak nodes into ad breaks with nested linear ads and
 * ContainerRange nodes into chapters, and skipping any other kind. Each node's data is attached
 * through a timelineDataBlock lambda that calls getData() and one of the private mappers below, so
 * RangeBuilder decides when that mapping runs. The mappers copy fields one to one and convert
 * nested lists, enums and metadata with their own helpers.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.models.timeline.RangeBuilder
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.CompanionData
import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.veltavo.player.common.models.timeline.vastdata.PauseAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreakType
import com.ralranex.beam.kmp.player.common.models.timeline.ContainerRange
import com.ralranex.beam.kmp.player.common.models.timeline.LinearAdRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.Ad
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdBreakData as AdBreakData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdSourceMetadata
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.CompanionData as CompanionData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.IconData as IconData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.NonLinearAdData as NonLinearAdData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.VastAdData

/**
 * Copies the break's id and position, converts its type through mapAdBreakType, and passes on only
 * the impression and complete beacon lists.
 */
private fun AdBreakData2.mapAdBreak(): AdBreakData {
    return AdBreakData(
        id = id,
        type = type.mapAdBreakType(),
        position = position,
        beacons = AdBreakData.BeaconEvents(
            impression = beacons.impression,
            complete = beacons.complete
        )
    )
}

/**
 * Beacons go through toLinearBeaconEvents and metadata through mapAdSourceMetadata. Companions,
 * icon and verifications stay null when the source field is null; otherwise each element is
 * mapped.
 */
private fun Ad.mapLinearAd(): LinearAdData {
    return LinearAdData(
        adId = adId,
        adSourceMetadata = adSourceMetadata.mapAdSourceMetadata(),
        title = title,
        creativeId = creativeId,
        beacons = toLinearBeaconEvents(),
        error = errorUrls,
        companions = companions?.map { it.mapCompanion() },
        iconData = icon?.mapIcon(),
        type = adType.mapAdType(),
        verifications = verifications?.map { it.mapVerification() }
    )
}

/**
 * Beacons are repacked into PauseAdData.BeaconEvents from the source's impressions and completes.
 * Each image becomes a NonLinearAdData.Image that holds only its URL and creative type.
 */
private fun NonLinearAdData2.mapNonLinearAd(): NonLinearAdData {
    return NonLinearAdData(
        type = type,
        adId = adId,
        adSourceMetadata = adSourceMetadata.mapAdSourceMetadata(),
        creativeId = creativeId,
        title = title,
        beacons = PauseAdData.BeaconEvents(beacons.impressions, beacons.completes),
        errorUrls = errorUrls,
        images = images.map { image -> NonLinearAdData.Image(image.url, image.creativeType) },
        timeOffset = timeOffset,
        overlayDuration = overlayDuration,
        width = width,
        height = height,
        clickThroughUrl = clickThroughUrl
    )
}

/**
 * Returns an anonymous TimelineData whose property initializers run once, when the object is
 * created, so the mapped lists are built up front rather than on each read.
 */
private fun VastAdData.mapTimeline(): TimelineData {
    return object : TimelineData {
        override val nonLinearAdData = this@mapTimeline.nonLinearAdData.map { it.mapNonLinearAd() }
        /**
         * Each empty ad break becomes a pair of its start time in milliseconds and its mapped
         * break data, in source order.
         */
        private val adBreaks: List<Pair<Long, AdBreakData>> =
            this@mapTimeline.emptyAdBreaks.map { Pair(it.timeMs.timeMs, it.adBreakData.mapAdBreak()) }
        override val streamProviderSessionId = this@mapTimeline.streamProviderSessionId
    }
}

/**
 * A new RangeBuilder is created for each call when none is passed. Every node built here, whether
 * root, break, linear ad or chapter, gets the manifest id "unknown", and times are unwrapped
 * through timeMs and durationMs.
 */
fun ManifestPeriod.toTimeline(rangeBuilder: RangeBuilder = RangeBuilder()): Timeline {
    return rangeBuilder.timeline(
        manifestId = "unknown",
        startTimeMs = startTimeMs.timeMs,
        durationMs = durationMs.durationMs,
        timelineDataBlock = { getData().mapTimeline() },
        null,
        childAction = {
            this@toTimeline.children.forEach {
                // Children are handled in list order. For example, a period holding a midroll
                // AdBreak with two LinearAdRange children and then one ContainerRange yields one
                // ad break with two linear ads, followed by one chapter. Because the AdBreak test
                // comes first, a child that matches both types becomes an ad break.
                if (it is AdBreak) {
                    adBreak(
                        manifestId = "unknown",
                        startTimeMs = it.startTimeMs.timeMs,
                        durationMs = it.durationMs.durationMs,
                        timelineDataBlock = { it.getData().mapAdBreak() }
                    ) {
                        // This inner it shadows the break. Only LinearAdRange children become
                        // linear ads, and any other child of a break is dropped.
                        it.children.forEach {
                            if (it is LinearAdRange) {
                                // adIndex carries the range's own linearAdIndex rather than its
                                // position in the loop.
                                linearAd(
                                    manifestId = "unknown",
                                    startTimeMs = it.startTimeMs.timeMs,
                                    durationMs = it.durationMs.durationMs,
                                    adIndex = it.linearAdIndex,
                                    timelineDataBlock = { it.getData().mapLinearAd() }
                                )
                            }
                        }
                    }
                } else if (it is ContainerRange) {
                    // Unlike breaks and ads, chapters are given no timelineDataBlock.
                    chapter(
                        manifestId = "unknown",
                        startTimeMs = it.startTimeMs.timeMs,
                        durationMs = it.durationMs.durationMs
                    )
                }
            }
        }
    )
}

/**
 * Null metadata still yields an object, with the ids and creative name empty and every other
 * field null, so callers never get a null reference.
 */
private fun AdSourceMetadata?.mapAdSourceMetadata() = object : AdData.AdSourceMetadata {
    // Each getter reads the source object every time it is called, so the values are not copied
    // when the object is created.
    override fun getAdId(): String = this@mapAdSourceMetadata?.adId.orEmpty()
    override fun getAdSource(): String? = this@mapAdSourceMetadata?.adSource
    override fun getAdSystem(): String? = this@mapAdSourceMetadata?.adSystem
    override fun getCampaignId(): String? = this@mapAdSourceMetadata?.campaignId
    override fun getCopyCode(): String? = this@mapAdSourceMetadata?.copyCode
    override fun getCreativeId(): String = this@mapAdSourceMetadata?.creativeId.orEmpty()
    override fun getCreativeName(): String = this@mapAdSourceMetadata?.creativeName.orEmpty()
}

/**
 * This when is used as an expression and has no else branch, so adding a value to Ad.AdType stops
 * compilation here until that value is mapped.
 */
private fun Ad.AdType.mapAdType(): LinearAdData.Type {
    return when (this) {
        Ad.AdType.AD -> LinearAdData.Type.AD
        Ad.AdType.FILLER -> LinearAdData.Type.FILLER
        Ad.AdType.KIDS_BUMPER -> LinearAdData.Type.KIDS_BUMPER
    }
}

/**
 * This is the same exhaustive name-for-name mapping, applied to break positions.
 */
private fun AdBreakType.mapAdBreakType(): AdBreakData.AdBreakType {
    return when (this) {
        AdBreakType.PREROLL -> AdBreakData.AdBreakType.PREROLL
        AdBreakType.MIDROLL -> AdBreakData.AdBreakType.MIDROLL
        AdBreakType.POSTROLL -> AdBreakData.AdBreakType.POSTROLL
    }
}

/**
 * Only the names change: vendor becomes vendorKey and resourceUrl becomes verificationScript.
 */
private fun Ad.OmidVerification.mapVerification(): LinearAdData.Verification {
    return LinearAdData.Verification(
        vendorKey = vendor,
        verificationScript = resourceUrl,
        verificationParameters = verificationParameters
    )
}

/**
 * Icon fields are copied unchanged, and every click fallback image is rebuilt with its width,
 * height, static resource and alt text.
 */
private fun IconData2.mapIcon(): IconData {
    return IconData(
        programName = programName,
        providerName = providerName,
        creativeUrl = creativeUrl,
        xPosition = xPosition,
        yPosition = yPosition,
        iconClickThrough = iconClickThrough,
        iconClickFallbackImages = iconClickFallbackImages.map {
            IconData.IconFallbackImage(
                width = it.width,
                height = it.height,
                staticResource = it.staticResource,
                altText = it.altText
            )
        }
    )
}

/**
 * The API framework is copied as is, and each creative keeps only its URL and creative type.
 */
private fun CompanionData2.mapCompanion(): CompanionData {
    return CompanionData(
        apiFramework = apiFramework,
        creatives = creatives.map {
            CompanionData.CompanionCreative(
                url = it.url,
                creativeType = it.creativeType
            )
        }
    )
}

// Only linear beacons carry progress events; otherwise those lists stay empty.
private fun Ad.toLinearBeaconEvents(): LinearAdData.BeaconEvents {
    // Plain beacons keep their own impressions and completes; the progress lists come back empty,
    // never null. The player's linear beacons have no start or error list to fill.
    val linearBeacons = beacons as? Ad.LinearBeacons
    return LinearAdData.BeaconEvents(
        impressions = linearBeacons?.impressions ?: beacons.impressions,
        midpoints = linearBeacons?.midpoints ?: listOf(),
        thirdQuartiles = linearBeacons?.thirdQuartiles ?: listOf(),
        completes = linearBeacons?.completes ?: beacons.completes
    )
}
