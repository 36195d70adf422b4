package com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.timelinegenerator

import com.ralranex.beam.kmp.player.common.core.Duration2
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.isZero
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreakType
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRanges
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.Ad
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdBreakData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdSourceMetadata
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.CompanionData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.EmptyAdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.IconData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.NonLinearAdData2
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.NonLinearAdKind
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.VastAdData
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.AdMetadata
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.AdSparxAdBreak
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.AdSparxLinearAd
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.AdSparxNonLinearAd
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.AdVerification
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.CompanionAd
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.Icon2
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.SsaiEntry
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static_.ssaiinfoparser.models.SsaiInfo
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifestType
import com.ralranex.beam.kmp.player.timelinemanager.models.isDynamic

class GmsTimelineProvider(
    private val rangeBuilder: TimelineRanges = TimelineRanges(),
) {
    fun applyManifest(
        ssaiInfo: SsaiInfo,
        streamManifestType: StreamManifestType,
    ): ManifestPeriod {
        // The period ends at the time of the last SSAI entry; with no entries the duration is
        // zero.
        val manifestDuration =
            Duration2
                .fromSeconds(
                    ssaiInfo.entries
                        .lastOrNull()
                        ?.time
                        ?.seconds ?: 0.0,
                )
        return rangeBuilder.createPeriod(
            start = StreamTime.normalize(0L),
            duration = manifestDuration,
            firstSegmentStartTimestamp = StreamTime.normalize(0L),
            isLive = streamManifestType.isDynamic(),
            vastAdData =
                suspend {
                    // Vast data is built lazily inside a suspend block, so non-linear ads and
                    // empty breaks are only mapped when the range builder asks for them.
                    createVastAdData(ssaiInfo)
                },
            children = {
                ssaiInfo.entries.forEach { entry ->
                    when (entry.data.type) {
                        // Breaks are resolved against ad data by the entry's index, not by time;
                        // entries of other types are ignored.
                        SsaiEntry.SsaiEntryType.AD_BREAK -> addSsaiAdBreak(this, entry, ssaiInfo.adData.adBreaks)
                        SsaiEntry.SsaiEntryType.CHAPTER -> addChapterContainer(this, entry)
                        else -> {}
                    }
                }
            },
        )
    }

    private fun addSsaiAdBreak(
        timeline: TimelineRanges.PeriodChildList,
        entry: SsaiEntry,
        adSparxAdBreaks: List<AdSparxAdBreak>,
    ) {
        val adIndex = entry.data.index
        // An entry without an index, or one that is invalid or inactive, adds no ad break.
        if (entry.data.isValid && entry.data.isActive && adIndex != null) {
            // An index past the end of the ad-break list is dropped instead of throwing.
            if (adIndex > adSparxAdBreaks.size - 1) return
            val adSparxAdBreak = adSparxAdBreaks[adIndex]
            val adDuration = Duration2.fromSeconds(adSparxAdBreak.duration)
            // Zero-length breaks are not placed on the timeline; they are reported separately
            // through toEmptyAdBreaks.
            if (adDuration.isZero) return

            // The break is placed at the ad break's own timeOffset, not at the SSAI entry time.
            timeline.addAdBreak(
                adBreakStart = StreamTime.fromSeconds(adSparxAdBreak.timeOffset),
                adBreakDuration = adDuration,
                index = adIndex,
                adBreakType = adSparxAdBreak.position.toAdBreakType(),
                adBreakData = suspend {
                    adSparxAdBreak.toAdBreakData()
                },
                adBreakChild = {
                    addLinearAds(this, adSparxAdBreak)
                },
            )
        }
    }

    private fun addChapterContent(
        content: TimelineRanges.ContentChildList,
        entry: SsaiEntry,
    ) {
        val contentDuration = Duration2.fromSeconds(entry.data.duration ?: 0.0)
        // A chapter with a missing or zero duration adds no content range.
        if (contentDuration.isZero) return

        content.addContentRange(
            StreamTime.fromSeconds(entry.time.seconds),
            contentDuration,
            emptyList(),
        )
    }

    private fun addChapterContainer(
        timeline: TimelineRanges.PeriodChildList,
        entry: SsaiEntry,
    ) {
        // Chapters use isChapterValid, not isValid as ad breaks do.
        if (entry.data.isChapterValid && entry.data.isActive) {
            val chapterDuration = Duration2.fromSeconds(entry.data.duration ?: 0.0)
            // A missing duration counts as zero, so such a chapter adds no container.
            if (chapterDuration.isZero) return

            timeline.addContent(
                StreamTime.fromSeconds(entry.time.seconds),
                chapterDuration,
            ) {
                // Each chapter container holds a single content range with the same start and
                // duration.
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
        // scan emits the running start offset before each ad, so adOffsets has ads.size + 1
        // entries and adOffsets[index] is where ad index begins. For a break at 30.0 with ads of
        // 15.0 and 10.0 the offsets are 30.0, 45.0, 55.0.
        val adOffsets =
            adBreak.ads.scan(adBreak.timeOffset) { offset, ad ->
                offset + ad.duration
            }
        // Offsets are computed over every ad, including zero-length ones, so a skipped ad still
        // advances nothing and the following ad keeps the correct start.
        adBreak.ads.forEachIndexed { index, linearAd ->
            val linearAdDuration = Duration2.fromSeconds(linearAd.duration)
            if (linearAdDuration.isZero) return@forEachIndexed

            // A bumper still gets a linear range on the timeline, but its index is -1 and it
            // leaves the counter untouched, so the next real ad keeps a contiguous index.
            if (linearAd.type == "KIDS_BUMPER") {
                adBreakChildren.addLinearAdRange(
                    adBreakRangeStart = StreamTime.fromSeconds(adOffsets[index]),
                    adDuration = linearAdDuration,
                    adIndex = -1,
                    adData = suspend {
                        linearAd.toAd()
                    },
                )
            } else {
                adBreakChildren.addLinearAdRange(
                    adBreakRangeStart = StreamTime.fromSeconds(adOffsets[index]),
                    adDuration = linearAdDuration,
                    adIndex = totalAdVaidCounter,
                    adData = suspend {
                        linearAd.toAd()
                    },
                )
                // Only non-bumper ads with a nonzero duration advance the counter, so indices run
                // 0, 1, 2 across counted ads even when bumpers or empty ads sit between them.
                totalAdVaidCounter++
            }
        }
    }

    private fun createVastAdData(ssaiInfo: SsaiInfo): VastAdData =
        object : VastAdData {
            override val nonLinearAdData: List<NonLinearAdData2> = collectNonLinearAds(ssaiInfo, ssaiInfo.adData)
            // These are the zero-duration breaks that addSsaiAdBreak skips, so every break appears
            // either on the timeline or here.
            override val emptyAdBreaks: List<EmptyAdBreak> = ssaiInfo.adData.adBreaks.toEmptyAdBreaks()
            override val streamProviderSessionId: String = ssaiInfo.adData.streamProviderSessionId
        }

    /**
     * A blank breakId or id is treated as missing. The fallback id is built from position and
     * timeOffset, for example "mid[120.0]".
     */
    private fun AdSparxAdBreak.toAdBreakData(): AdBreakData2 {
        // Prefer breakId -> id -> fallback based on position[timeOffset]
        val breakId =
            breakId?.takeIf { it.isNotBlank() }
                ?: id?.takeIf { it.isNotBlank() }
                ?: "$position[$timeOffset]"

        return AdBreakData2(
            id = breakId,
            adBreakType = position.toAdBreakType(),
            position = position,
            events = toAdBeaconEvents(),
        )
    }

    /**
     * Any position other than "pre" or "post", including an unknown value, maps to a midroll.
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
                    null,
                )
            }

    private fun AdSparxAdBreak.toAdBeaconEvents(): AdBreakData2.AdBeaconEvents =
        AdBreakData2.AdBeaconEvents(
            impressions = events.impressions.orEmpty(),
            completes = events.completes.orEmpty(),
        )

    /**
     * Both id and adId are taken from the ad's id. Only the first companion and the first icon are
     * kept, and each becomes null if it does not map.
     */
    private fun AdSparxLinearAd.toAd(): Ad =
        Ad(
            id = this.id,
            adSourceMetadata = this.adMetadata?.toAdSourceMetadata(),
            title = title,
            description = description,
            adEvents =
                Ad.AdEvents(
                    impressions = this.events?.impressions ?: emptyList(),
                    clicks = this.events?.clicks ?: emptyList(),
                    starts = this.events?.starts ?: emptyList(),
                    completes = this.events?.completes ?: emptyList(),
                    errors = this.events?.errors ?: emptyList(),
                    pauses = this.events?.pauses,
                ),
            errorUrls = this.errorUrls ?: emptyList(),
            companions = this.companions?.firstOrNull()?.toCompanionData()?.let { listOf(it) },
            icon = this.icons.firstOrNull()?.toIconData(),
            advertiser = advertiser,
            adId = this.id,
            adType = this.type.toAdType(),
            verification = this@toAd.verifications?.mapNotNull { it.toOmidVerification() },
        )

    /**
     * A null or unrecognised type maps to a regular ad.
     */
    private fun String?.toAdType(): Ad.AdType =
        when (this) {
            "KIDS_BUMPER" -> Ad.AdType.KIDS_BUMPER
            "FILLER" -> Ad.AdType.FILLER
            else -> Ad.AdType.AD
        }

    /**
     * A companion with no creativeType, or one from an unlisted vendor, yields null.
     */
    private fun CompanionAd.toCompanionData(): CompanionData2? {
        val vendor = creativeType ?: return null
        return when (vendor) {
            "innovid" ->
                this.mediaFiles
                    ?.firstOrNull { it.mimeType == "text/html" }
                    ?.url
                    ?.let { html ->
                        CompanionData2(
                            url = html,
                            creative =
                                listOf(
                                    CompanionData2.CompanionCreative(
                                        creativeType = vendor,
                                        source = html,
                                    ),
                                ),
                        )
                    }

            "brightline", "brightline_selector" ->
                this.urls
                    ?.firstOrNull()
                    ?.let { url ->
                        CompanionData2(
                            url = url,
                            creative =
                                listOf(
                                    CompanionData2.CompanionCreative(
                                        creativeType = vendor,
                                        source = url,
                                    ),
                                ),
                        )
                    }

            else -> null
        }
    }

    /**
     * An icon is produced only when programName is present, the provider is "VAST", and a PNG
     * media file exists.
     */
    private fun Icon2.toIconData(): IconData2? {
        val programName = programName ?: return null
        val provider = providerName
        if (provider != "VAST") return null

        val uri =
            mediaFiles
                ?.firstOrNull { it.mimeType == "image/png" }
                ?.url
                ?: return null

        // Click-through and fallback images come from the first vast creative only.
        val iabVastCreative = this.vastCreatives?.firstOrNull()
        return IconData2(
            programName = programName,
            resource = uri,
            providerName = provider,
            xPosition = xPosition,
            yPosition = yPosition,
            clickThroughUrl = iabVastCreative?.clickThrough,
            fallbackImages = iabVastCreative?.toFallbackImages().orEmpty(),
        )
    }

    /**
     * Returns null when there are no events; the caller turns that into an empty list.
     */
    private fun Icon2.SsaiVastCreative.toFallbackImages(): List<IconData2.IconFallbackImage>? =
        events?.map {
            IconData2.IconFallbackImage(
                width = it.width,
                height = it.height,
                mediaFileUrl = it.mediaFile?.url,
                altText = it.altText,
            )
        }

    /**
     * The metadata is mapped onto Ad.AdCompanion with field renames: adServer becomes appName,
     * creativeId becomes deliveredType, and adId becomes appNameVersion.
     */
    private fun AdMetadata.toAdSourceMetadata(): AdSourceMetadata =
        Ad.AdCompanion(
            system = adSystem,
            title = adTitle,
            advertiser = advertiser,
            description = description,
            appName = adServer,
            deliveredType = creativeId,
            appNameVersion = adId,
        )

    private fun collectNonLinearAds(
        ssaiInfo: SsaiInfo,
        vendorAttributes: SsaiInfo.SsaiAdData,
    ): List<NonLinearAdData2> {
        val nonLinearAdData = mutableListOf<NonLinearAdData2>()
        // When no ad is typed as a pause ad, the first ad with a null or blank type is used as the
        // pause ad instead.
        val pauseAd =
            ssaiInfo.findNonLinearAd { ad ->
                ad.type == NonLinearAdKind.PAUSE_AD.value
            } ?: ssaiInfo.findNonLinearAd { ad ->
                ad.type.isNullOrBlank()
            }
        if (pauseAd != null) nonLinearAdData += pauseAd

        // At most one ad of each kind is collected, and the output order is always pause ad,
        // ticket stub, then branded content.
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

    private fun SsaiInfo.findNonLinearAd(condition: (AdSparxNonLinearAd) -> Boolean): NonLinearAdData2? {
        // The condition is applied in list order, so only the first match is used.
        val nl = this.adData.nonLinearAds.firstOrNull(condition) ?: return null
        return nl.toNonLinearAdData()
    }

    private fun AdSparxNonLinearAd.toNonLinearAdData(): NonLinearAdData2 {
        // Only the first static resource that has a url is used; a missing mime type becomes
        // "unknown".
        val finalStatic = staticResources?.firstOrNull { it.url != null }
        val kindMime = finalStatic?.mimeType
        val kindUrl = finalStatic?.url

        return NonLinearAdData2(
            type = this.type,
            adSourceMetadata = adMetadata?.toAdSourceMetadata(),
            creativeId = creativeId,
            beacons =
                NonLinearAdData2.BeaconEvents(
                    impressions = events.impressions.orEmpty(),
                    completes = events.completes.orEmpty(),
                ),
            errorUrls = this.error.orEmpty(),
            images =
                if (finalStatic != null && kindUrl != null) {
                    listOf(
                        NonLinearAdData2.Image2(
                            resource = kindUrl,
                            mimeType = kindMime ?: "unknown",
                        ),
                    )
                } else {
                    emptyList()
                },
            timeOffset = offset,
            overlayDuration = overlayDuration,
            width = width,
            height = height,
            clickThroughUrl = clickThrough,
        )
    }

    private fun AdVerification.toOmidVerification(): Ad.OmidVerification? {
        val api =
            resources
                ?.firstOrNull {
                    // A resource is accepted only when it is an omid resource with a url and
                    // browserSupported is explicitly true; a null value does not count.
                    it.apiFramework == "omid" && it.url != null && it.browserSupported == true
                }?.url
        val vendor = vendor
        val params = verificationParameters
        // If the api url, vendor or parameters are missing, the verification is dropped, and
        // mapNotNull in toAd then removes it.
        return if (api != null && vendor != null && params != null) {
            Ad.OmidVerification(
                vendorKey = vendor,
                api = api,
                parameters = params,
            )
        } else {
            null
        }
    }
}
