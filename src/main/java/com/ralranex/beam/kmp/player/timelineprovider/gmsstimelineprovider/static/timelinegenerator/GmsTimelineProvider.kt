/*
 * Builds a ManifestPeriod timeline from a raw SSAI info string, and falls back to a timeline built
 * from the stream manifest when that string cannot be turned into one. GmsTimelineProvider parses
 * the string in load and passes the result to SsaiInfoTimelineBuilder. The builder creates one
 * period that starts at stream time zero. Its children are the ad breaks with their linear ads,
 * plus chapter containers. The period's lazy data maps the vendor attributes to VAST-style ad
 * data: non-linear ads, zero-duration breaks reported as empty breaks, and the session id. Call
 * load before applyManifest, because applyManifest replaces the state only after a failed load.
 */
package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.timelinegenerator

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.isZero
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreakType
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRanges
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.Ad
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdBreakData
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdSourceMetadata
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.CompanionData
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.EmptyAdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.IconData
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.NonLinearAdData
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.NonLinearAdKind
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.VastAdData
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import com.ralranex.beam.kmp.player.timelinemanager.models.isDynamic
import com.ralranex.beam.kmp.player.timelineprovider.TimelineProvider
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.SsaiInfoParser
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdBreak
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.SsaiInfo
import com.ralranex.beam.kmp.player.timelineprovider.streammanifesttimelineprovider.StreamManifestTimelineBuilder
import com.ralranex.gmss.models.AdMetadata
import com.ralranex.gmss.models.AdSparxAdCompanion
import com.ralranex.gmss.models.AdSparxAdVerification
import com.ralranex.gmss.models.AdSparxIcon
import com.ralranex.gmss.models.AdSparxLinearAd
import com.ralranex.gmss.models.AdSparxNonLinearAd
import com.ralranex.gmss.models.GpsTimelineEntry
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Publishes either the SSAI-derived period or the manifest-derived period through a single state
 * flow. The parser and both builders can be injected, and each defaults to a fresh instance.
 */
internal class GmsTimelineProvider(
    private val ssaiInfoRaw: String,
    private val streamManifestType: StreamManifestType,
    private val ssaiInfoDeserializer: SsaiInfoParser = SsaiInfoParser(),
    private val ssaiInfoTimelineBuilder: SsaiInfoTimelineBuilder = SsaiInfoTimelineBuilder(),
    private val streamManifestTimelineBuilder: StreamManifestTimelineBuilder = StreamManifestTimelineBuilder(),
    private val rangeBuilder: TimelineRanges = TimelineRanges(),
) : TimelineProvider {
    /**
     * Starts at null. It stays null until load succeeds, or until a failed load is followed by a
     * manifest.
     */
    private val timelineFlow = MutableStateFlow<ManifestPeriod?>(null)
    override val timelineState: MutableStateFlow<ManifestPeriod?>
        get() = timelineFlow

    /**
     * Written only by load and read only by applyManifest. Because it starts as false, calling
     * applyManifest before any load leaves the state unchanged.
     */
    private var loadFailed = false

    override fun load() {
        // Clearing the flag first means that once a later load succeeds, manifests no longer
        // overwrite the SSAI timeline.
        loadFailed = false

        // Any Exception from either parsing or building is caught. In that case the assignment
        // never runs, so the previous state value is kept.
        try {
            val ssaiInfo = ssaiInfoDeserializer.parse(ssaiInfoRaw)
            timelineState.value = ssaiInfoTimelineBuilder.buildTimeline(
                ssaiInfo,
                streamManifestType,
            )
        } catch (e: Exception) {
            loadFailed = true
        }
    }

    override fun applyManifest(manifest: StreamManifest) {
        // Falls back to a manifest-based timeline when the SSAI info could not be parsed.
        if (loadFailed) {
            // The manifest builder returns null for a manifest with no periods, so the state is
            // cleared to null in that case.
            timelineState.value = streamManifestTimelineBuilder.buildTimeline(
                manifest,
                streamManifestType,
            )
        }
    }

    override fun applyTimedMetadata(timedMetadata: List<Any>) {
    }
}

/**
 * Holds no state apart from rangeBuilder, so every buildTimeline call produces a new, independent
 * period.
 */
class SsaiInfoTimelineBuilder(
    private val rangeBuilder: TimelineRanges = TimelineRanges(),
) {
    /**
     * The anchor and start are both zero, so break offsets and chapter triggers from the SSAI info
     * are treated as seconds from the start of the stream.
     */
    fun buildTimeline(
        ssaiInfo: SsaiInfo,
        streamManifestType: StreamManifestType,
    ): ManifestPeriod {
        // The length is the trigger time of the last forecast entry in list order, not the sum of
        // durations. For example, entries triggered at 0, 600 and 1800 seconds give 1800 s. An
        // empty forecast gives zero.
        val manifestDuration =
            Duration
                .fromSeconds(
                    ssaiInfo.forecastTimeline
                        .lastOrNull()
                        ?.time
                        ?.trigger ?: 0.0,
                )
        // The ad data sits in a suspend lambda, so createVastAdData runs only when TimelineRanges
        // invokes it, not during buildTimeline itself.
        return rangeBuilder.createPeriod(
            startTimeMs = StreamTime(0L),
            durationMs = manifestDuration,
            anchorUtcTimeMs = StreamTime(0L),
            isManifestTypeDynamic = streamManifestType.isDynamic,
            getData =
                suspend {
                    createVastAdData(ssaiInfo)
                },
            createChildren = {
                ssaiInfo.forecastTimeline.forEach { entry ->
                    when (entry.metadata.type) {
                        // An ad break entry finds its vendor break by adBreakIndex. A chapter
                        // entry becomes a container. Entries of any other type add nothing to the
                        // timeline.
                        GpsTimelineEntry.GpsEntryType.AD_BREAK -> addSsaiAdBreak(this, entry, ssaiInfo.vendorAttributes.breaks)
                        GpsTimelineEntry.GpsEntryType.CHAPTER -> addChapterContainer(this, entry)
                        else -> {}
                    }
                }
            },
        )
    }

    /**
     * The entry only selects the break. Start and duration come from the matched AdSparxAdBreak,
     * meaning its timeOffset and duration, not from the entry's own trigger.
     */
    private fun addSsaiAdBreak(
        timeline: TimelineRanges.PeriodChildList,
        entry: GpsTimelineEntry,
        adSparxAdBreaks: List<AdSparxAdBreak>,
    ) {
        val adIndex = entry.metadata.adBreakIndex
        if (entry.metadata.isValid && entry.metadata.isActive && adIndex != null) {
            // An index past the end is skipped silently. For example, with three breaks, index 3
            // or higher adds nothing.
            if (adIndex > adSparxAdBreaks.size - 1) return
            val adSparxAdBreak = adSparxAdBreaks[adIndex]
            val adDuration = Duration.fromSeconds(adSparxAdBreak.duration)
            // Zero-length breaks are left out of the ranges. A break whose duration is exactly 0.0
            // is reported instead through toEmptyAdBreaks in the period's ad data.
            if (adDuration.isZero()) return

            timeline.addAdBreak(
                startTimeMs = StreamTime.fromSeconds(adSparxAdBreak.timeOffset),
                durationMs = adDuration,
                adBreakIndex = adIndex,
                type = adSparxAdBreak.position.toAdBreakType(),
                getData = suspend {
                    // The break data is built lazily from the same AdSparxAdBreak that supplies
                    // the range's timing.
                    adSparxAdBreak.toAdBreakData()
                },
                createChildren = {
                    addLinearAds(this, adSparxAdBreak)
                },
            )
        }
    }

    /**
     * Adds one annotated range with no annotations, using the same start and duration as the
     * enclosing chapter container. Its zero check repeats the one addChapterContainer has already
     * passed.
     */
    private fun addChapterContent(
        content: TimelineRanges.ContainerChildList,
        entry: GpsTimelineEntry,
    ) {
        val contentDuration = Duration.fromSeconds(entry.metadata.duration ?: 0.0)
        if (contentDuration.isZero()) return

        content.addAnnotatedRange(
            StreamTime.fromSeconds(entry.time.trigger),
            contentDuration,
            emptyList(),
        )
    }

    /**
     * Uses isChapterValid rather than isValid. A missing duration counts as zero, so that chapter
     * is skipped.
     */
    private fun addChapterContainer(
        timeline: TimelineRanges.PeriodChildList,
        entry: GpsTimelineEntry,
    ) {
        if (entry.metadata.isChapterValid && entry.metadata.isActive) {
            val chapterDuration = Duration.fromSeconds(entry.metadata.duration ?: 0.0)
            if (chapterDuration.isZero()) return

            timeline.addContainer(
                StreamTime.fromSeconds(entry.time.trigger),
                chapterDuration,
            ) {
                addChapterContent(this, entry)
            }
        }
    }

    private fun addLinearAds(
        adBreakChildren: TimelineRanges.AdBreakChildList,
        adBreak: AdSparxAdBreak,
    ) {
        // Kids bumpers get index -1 and are not counted
        var totalAdVaidCounter = 0
        // scan yields one more offset than there are ads. For example, timeOffset 100 with ads of
        // 15, 0 and 30 seconds gives 100, 115, 115, 145. The skipped zero-length ad adds nothing,
        // so the ads after it keep their positions.
        val adOffsets =
            adBreak.ads.scan(adBreak.timeOffset) { offset, ad ->
                offset + ad.duration
            }
        // The index given to each ad counts only non-bumper ads that have a duration. For example,
        // the sequence bumper, ad, zero-length ad, ad gets indices -1, 0 and 1.
        adBreak.ads.forEachIndexed { index, linearAd ->
            val linearAdDuration = Duration.fromSeconds(linearAd.duration)
            if (linearAdDuration.isZero()) return@forEachIndexed

            // This is an exact string match. Any other type, including a filler type, is counted
            // as a regular ad.
            if (linearAd.type == "KIDS_BUMPER") {
                adBreakChildren.addLinearAdRange(
                    startTimeMs = StreamTime.fromSeconds(adOffsets[index]),
                    durationMs = linearAdDuration,
                    linearAdIndex = -1,
                    getData = suspend {
                        linearAd.toAd()
                    },
                )
            } else {
                adBreakChildren.addLinearAdRange(
                    startTimeMs = StreamTime.fromSeconds(adOffsets[index]),
                    durationMs = linearAdDuration,
                    linearAdIndex = totalAdVaidCounter,
                    getData = suspend {
                        linearAd.toAd()
                    },
                )
                // Incremented only after a non-bumper range has been added. Skipped and bumper ads
                // therefore leave the numbering unchanged.
                totalAdVaidCounter++
            }
        }
    }

    /**
     * The three properties are evaluated once, when the object is created. That happens inside the
     * period's getData lambda.
     */
    private fun createVastAdData(ssaiInfo: SsaiInfo): VastAdData =
        object : VastAdData {
            override val nonLinearAdData: List<NonLinearAdData> = collectNonLinearAds(ssaiInfo, ssaiInfo.vendorAttributes)
            override val emptyAdBreaks: List<EmptyAdBreak> = ssaiInfo.vendorAttributes.breaks.toEmptyAdBreaks()
            override val streamProviderSessionId: String = ssaiInfo.vendorAttributes.sessionId
        }

    /**
     * The fallback id joins position and offset. Two breaks with the same position and offset, and
     * no usable ids, would therefore get the same id.
     */
    private fun AdSparxAdBreak.toAdBreakData(): AdBreakData {
        // Prefer breakId -> id -> fallback based on position[timeOffset]
        val breakId =
            breakId?.takeIf { it.isNotBlank() }
                ?: id?.takeIf { it.isNotBlank() }
                ?: "$position[$timeOffset]"

        return AdBreakData(
            id = breakId,
            type = position.toAdBreakType(),
            position = position,
            beacons = toAdBeaconEvents(),
        )
    }

    /**
     * Only the exact lowercase "pre" and "post" match. Any other position, including different
     * casing, maps to MIDROLL.
     */
    private fun String.toAdBreakType(): AdBreakType =
        when (this) {
            "pre" -> AdBreakType.PREROLL
            "post" -> AdBreakType.POSTROLL
            else -> AdBreakType.MIDROLL
        }

    // Ad breaks without duration are reported as empty ad breaks
    private fun List<AdSparxAdBreak>.toEmptyAdBreaks(): List<EmptyAdBreak> =
        filter { it.duration == 0.0 }
            .map { adBreak ->
                EmptyAdBreak(
                    StreamTime.fromSeconds(adBreak.timeOffset),
                    adBreak.toAdBreakData(),
                )
            }

    /**
     * A missing impression or complete list becomes an empty list, never null.
     */
    private fun AdSparxAdBreak.toAdBeaconEvents(): AdBreakData.BeaconEvents =
        AdBreakData.BeaconEvents(
            impression = events.impressions.orEmpty(),
            complete = events.complete.orEmpty(),
        )

    /**
     * adId is taken from the ad's id. Only the first companion and the first icon are kept, and
     * each becomes null if it does not map. The SSAI events carry no start beacons.
     */
    private fun AdSparxLinearAd.toAd(): Ad =
        Ad(
            adId = this.id,
            adSourceMetadata = this.adMetadata?.toAdSourceMetadata(),
            title = title,
            creativeId = creativeId,
            beacons =
                Ad.LinearBeacons(
                    impressions = this.events?.impressions ?: emptyList(),
                    starts = emptyList(),
                    midpoints = this.events?.midpoints ?: emptyList(),
                    thirdQuartiles = this.events?.thirdQuartiles ?: emptyList(),
                    completes = this.events?.completes ?: emptyList(),
                    errors = this.error ?: emptyList(),
                ),
            errorUrls = this.error ?: emptyList(),
            companions = this.companions?.firstOrNull()?.toCompanionData()?.let { listOf(it) },
            icon = this.icons.firstOrNull()?.toIconData(),
            adSystem = adMetadata?.adSystem,
            adSource = adMetadata?.adSource,
            adType = this.type.toAdType(),
            verifications = this@toAd.adVerifications?.mapNotNull { it.toOmidVerification() },
        )

    /**
     * A null type and any type not listed here map to AD. This mapping is separate from the bumper
     * check in addLinearAds, which compares the same string.
     */
    private fun String?.toAdType(): Ad.AdType =
        when (this) {
            "KIDS_BUMPER" -> Ad.AdType.KIDS_BUMPER
            "FILLER" -> Ad.AdType.FILLER
            else -> Ad.AdType.AD
        }

    /**
     * A companion with no rendering mode, or one from an unlisted vendor, yields null.
     */
    private fun AdSparxAdCompanion.toCompanionData(): CompanionData? {
        // renderingMode is the key for the match below. It is also the fallback apiFramework and
        // the creativeType of the single creative that gets built.
        val vendor = renderingMode ?: return null
        // The first branch needs the URL of the first text/html static resource. The second branch
        // needs a clickThrough. If the required value is missing, the result is null.
        return when (vendor) {
            "innovid" ->
                this.staticResources
                    ?.firstOrNull { it.creativeType == "text/html" }
                    ?.url
                    ?.let { html ->
                        CompanionData(
                            apiFramework = apiFramework ?: vendor,
                            creatives =
                                listOf(
                                    CompanionData.CompanionCreative(
                                        creativeType = vendor,
                                        url = html,
                                    ),
                                ),
                        )
                    }

            "brightline", "brightline_selector" ->
                this.clickThrough
                    ?.let { url ->
                        CompanionData(
                            apiFramework = apiFramework ?: vendor,
                            creatives =
                                listOf(
                                    CompanionData.CompanionCreative(
                                        creativeType = vendor,
                                        url = url,
                                    ),
                                ),
                        )
                    }

            else -> null
        }
    }

    /**
     * An icon is produced only when program is present, the API framework is "VAST", and a PNG
     * static resource exists.
     */
    private fun AdSparxIcon.toIconData(): IconData? {
        // A null program gives no icon.
        val programName = program ?: return null
        val provider = apiFramework
        // The value must equal "VAST" exactly, and it is then passed on as providerName.
        if (provider != "VAST") return null

        // Only the first PNG resource is checked. If its URL is null, the result is null even when
        // a later PNG resource has one.
        val uri =
            staticResources
                ?.firstOrNull { it.creativeType == "image/png" }
                ?.url
                ?: return null

        // Click-through and fallback images come from the first icon click only.
        val iconClick = this.iconClicks?.firstOrNull()
        return IconData(
            programName = programName,
            creativeUrl = uri,
            providerName = provider,
            xPosition = xPosition,
            yPosition = yPosition,
            iconClickThrough = iconClick?.iconClickThrough,
            iconClickFallbackImages = iconClick?.toFallbackImages().orEmpty(),
        )
    }

    /**
     * Returns null when there are no fallback images; the caller turns that into an empty list.
     */
    private fun AdSparxIcon.IconClick.toFallbackImages(): List<IconData.IconFallbackImage>? =
        iconClickFallbackImages?.map {
            // Each fallback image is kept. Its staticResource is null when the source has no
            // static resource.
            IconData.IconFallbackImage(
                width = it.width,
                height = it.height,
                staticResource = it.staticResource?.url,
                altText = it.altText,
            )
        }

    /**
     * Missing text fields become empty strings; only campaignId stays nullable.
     */
    private fun AdMetadata.toAdSourceMetadata(): AdSourceMetadata {
        // The alias is needed because inside the anonymous object, this refers to that object, not
        // to the AdMetadata receiver.
        val metadata = this
        // Each value is read once, when the object is created.
        return object : AdSourceMetadata {
            override val adSystem: String = metadata.adSystem.orEmpty()
            override val adSource: String = metadata.adSource.orEmpty()
            override val adId: String = metadata.adId.orEmpty()
            override val campaignId: String? = metadata.campaignId
            override val creativeId: String = metadata.creativeId.orEmpty()
            override val creativeName: String = metadata.creativeName.orEmpty()
            override val copyCode: String = metadata.copyCode.orEmpty()
        }
    }

    /**
     * Returns at most three entries, always in the order pause, ticket stub, branded content. For
     * each kind, only the first matching ad is kept.
     */
    private fun collectNonLinearAds(
        ssaiInfo: SsaiInfo,
        vendorAttributes: SsaiInfo.VendorAttributes,
    ): List<NonLinearAdData> {
        val nonLinearAdData = mutableListOf<NonLinearAdData>()
        // An ad with a null or blank type counts as a pause ad, but only when no ad is explicitly
        // typed as a pause ad.
        val pauseAd =
            ssaiInfo.findNonLinearAd { ad ->
                ad.type == NonLinearAdKind.PAUSE_AD.value
            } ?: ssaiInfo.findNonLinearAd { ad ->
                ad.type.isNullOrBlank()
            }
        if (pauseAd != null) nonLinearAdData += pauseAd

        val ticketStub =
            ssaiInfo.findNonLinearAd { ad ->
                ad.type == NonLinearAdKind.TICKET_STUB.value
            }
        if (ticketStub != null) nonLinearAdData += ticketStub

        val brandedContent =
            ssaiInfo.findNonLinearAd { ad ->
                ad.type == NonLinearAdKind.BRANDED_CONTENT.value
            }
        if (brandedContent != null) nonLinearAdData += brandedContent
        return nonLinearAdData
    }

    /**
     * Scans nonLinearAds in list order and converts only the first match.
     */
    private fun SsaiInfo.findNonLinearAd(condition: (AdSparxNonLinearAd) -> Boolean): NonLinearAdData? {
        val nl = this.vendorAttributes.nonLinearAds.firstOrNull(condition) ?: return null
        return nl.toNonLinearAdData()
    }

    private fun AdSparxNonLinearAd.toNonLinearAdData(): NonLinearAdData {
        // The chosen resource is the first one with a URL, so a non-null finalStatic implies a
        // non-null kindUrl.
        val finalStatic = staticResources?.firstOrNull { it.url != null }
        val kindMime = finalStatic?.creativeType
        val kindUrl = finalStatic?.url

        // offset and overlayDuration are converted with toInt. For a fractional value this
        // truncates, so 12.9 becomes 12. A missing MIME type on the image becomes "unknown".
        return NonLinearAdData(
            type = this.type,
            adSourceMetadata = adMetadata?.toAdSourceMetadata(),
            creativeId = creativeId,
            beacons =
                NonLinearAdData.BeaconEvents(
                    impressions = events.impressions.orEmpty(),
                    completes = events.completes.orEmpty(),
                ),
            errorUrls = this.error.orEmpty(),
            images =
                if (finalStatic != null && kindUrl != null) {
                    listOf(
                        NonLinearAdData.Image(
                            url = kindUrl,
                            creativeType = kindMime ?: "unknown",
                        ),
                    )
                } else {
                    emptyList()
                },
            timeOffset = offset?.toInt(),
            overlayDuration = overlayDuration?.toInt(),
            width = width,
            height = height,
            clickThroughUrl = clickThrough,
        )
    }

    /**
     * The first javaScriptResource that qualifies wins. The result is null unless that resource,
     * vendor and verificationParameters are all present.
     */
    private fun AdSparxAdVerification.toOmidVerification(): Ad.OmidVerification? {
        val api =
            javaScriptResource
                ?.firstOrNull {
                    // A resource is accepted only when it is an omid resource with a url and
                    // browserOptional is explicitly true; a null value does not count.
                    it.apiFramework == "omid" && it.value != null && it.browserOptional == true
                }?.value
        // The local copies let the null check below smart-cast to non-null types. Properties of
        // another type cannot always be smart-cast.
        val vendor = vendor
        val params = verificationParameters
        return if (api != null && vendor != null && params != null) {
            Ad.OmidVerification(
                vendor = vendor,
                resourceUrl = api,
                verificationParameters = params,
            )
        } else {
            null
        }
    }
}
