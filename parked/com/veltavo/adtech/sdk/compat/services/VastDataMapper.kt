/*
 * Converts core ad and timeline models into the player's VAST data models through extension
 * functions that share no state. Timeline.toTimelineData is the top-level mapper: it turns ad
 * breaks into (start time, AdBreakData) pairs and, for an AdTimeline, builds non-linear entries
 * from the ticket-stub, pause and branded content ads. toLinearAdData calls the smaller mappers
 * for source metadata, companions, icons, verifications and viewable impressions.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.ads.Ad
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.BrandedContentAd
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.core.models.timeline.AdTimeline
import com.veltavo.adtech.core.models.timeline.Timeline
import com.ralranex.gmss.models.ViewableImpression
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.AdData
import com.veltavo.player.common.models.timeline.vastdata.CompanionData
import com.veltavo.player.common.models.timeline.vastdata.IconData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import kotlin.math.roundToInt

/**
 * Offset and duration are copied unchanged. Only the start and end beacons are carried into the
 * result.
 */
internal fun AdBreak.toAdBreakData() = AdBreakData(
    offset = this.offset,
    type = this.adBreakType.toAdBreakType(),
    duration = this.duration,
    beaconEvents = AdBreakData.BeaconEvents(
        start = this.beacons.start,
        end = this.beacons.end,
    )
)

/**
 * Because this when is used as an expression it must be exhaustive, so a new AdBreak.AdBreakType
 * constant will not compile until it is mapped here.
 */
internal fun AdBreak.AdBreakType.toAdBreakType() = when (this) {
    AdBreak.AdBreakType.PREROLL -> AdBreakData.AdBreakType.PREROLL
    AdBreak.AdBreakType.MIDROLL -> AdBreakData.AdBreakType.MIDROLL
    AdBreak.AdBreakType.POSTROLL -> AdBreakData.AdBreakType.POSTROLL
    AdBreak.AdBreakType.UNKNOWN -> AdBreakData.AdBreakType.UNKNOWN
}

/**
 * adId fills both adId and id, and the skip beacon goes into BeaconEvents.skipOffset while
 * skipOffset is passed separately. companions is null without an interactive source and otherwise
 * a one-element list. icons and verifications stay null when their sources are null.
 */
internal fun LinearAd.toLinearAdData() = LinearAdData(
    adId = this.adId,
    adSourceMetadata = this.adSourceMetadata?.toAdSourceMetadata(),
    creativeId = this.creativeId,
    title = this.title,
    events = LinearAdData.BeaconEvents(
        creativeView = this.events.start,
        firstQuartileView = this.events.firstQuartile,
        midPointView = this.events.midpoint,
        thirdQuartileView = this.events.thirdQuartile,
        completeView = this.events.complete,
        skipOffset = this.events.skip
    ),
    clickTrackers = this.clickTrackers,
    viewableImpressions = this.viewableImpressions.toViewableImpressions(),
    companions = this.interactiveAdSource?.let { listOf(it.toCompanionData()) },
    icons = this.vastAdCreative?.toIconData(),
    mediaFile = this.mediaFileUrl,
    id = this.adId,
    type = this.adType.toLinearAdType(),
    skipOffset = this.skipOffset,
    verifications = this.verifications?.map { it.toVerification() }
)

/**
 * The error list is passed as clickTrackers. images holds one entry only when both creativeUrl and
 * its url are non-null, with a missing creativeType becoming "unknown". Times are rounded to whole
 * seconds, so 12.6 becomes 13 and 4.5 becomes 5; a NaN value makes roundToInt throw.
 */
internal fun BrandedContentAd.toNonLinearAdData() = NonLinearAdData(
    adType = this.adType,
    adId = this.adId,
    adSourceMetadata = this.adSourceMetadata?.toAdSourceMetadata(),
    creativeId = this.creativeId,
    title = this.title,
    events = NonLinearAdData.BeaconEvents(
        creativeView = this.events.start,
        closeView = this.events.end,
    ),
    clickTrackers = this.error,
    images = this.creativeUrl?.url?.let { creativePath ->
        listOf(NonLinearAdData.Image(creativePath, this.creativeType ?: "unknown"))
    } ?: emptyList(),
    startTime = this.timeOffset?.seconds?.roundToInt(),
    duration = this.overlayDuration?.seconds?.roundToInt(),
    width = this.width,
    height = this.height,
)

/**
 * This follows the branded content mapping but leaves out start time, duration, size and link, so
 * the constructor's defaults apply to them.
 */
internal fun PauseAd.toNonLinearImageAdData() = NonLinearAdData(
    adType = this.adType,
    adId = this.adId,
    adSourceMetadata = this.adSourceMetadata?.toAdSourceMetadata(),
    creativeId = this.creativeId,
    title = this.title,
    events = NonLinearAdData.BeaconEvents(
        creativeView = this.events.start,
        closeView = this.events.end,
    ),
    clickTrackers = this.error,
    images = this.creativeUrl?.url?.let { creativePath ->
        listOf(NonLinearAdData.Image(creativePath, this.creativeType ?: "unknown"))
    } ?: emptyList(),
)

/**
 * This matches the branded content mapping plus linkUrl, which is taken from clickThroughUrl.
 */
internal fun TicketStubAd.toNonLinearTextAdData() = NonLinearAdData(
    adType = this.adType,
    adId = this.adId,
    adSourceMetadata = this.adSourceMetadata?.toAdSourceMetadata(),
    creativeId = this.creativeId,
    title = this.title,
    events = NonLinearAdData.BeaconEvents(
        creativeView = this.events.start,
        closeView = this.events.end,
    ),
    clickTrackers = this.error,
    images = this.creativeUrl?.url?.let { creativePath ->
        listOf(NonLinearAdData.Image(creativePath, this.creativeType ?: "unknown"))
    } ?: emptyList(),
    startTime = this.timeOffset?.seconds?.roundToInt(),
    duration = this.overlayDuration?.seconds?.roundToInt(),
    width = this.width,
    height = this.height,
    linkUrl = this.clickThroughUrl,
)

/**
 * The result is a CompatAdSourceMetadata, exposed only through the AdData.AdSourceMetadata type.
 */
internal fun Ad.AdSourceMetadata.toAdSourceMetadata(): AdData.AdSourceMetadata = CompatAdSourceMetadata(
    adId = this.adId,
    campaignId = this.campaignId,
    creativeId = this.creativeId,
    creativeName = this.creativeName,
    copyCode = this.copyCode,
    adSystem = this.adSystem,
    adSource = this.adSource,
)

/**
 * The one url feeds both the companion's click-through and that of its single creative.
 */
internal fun LinearAd.InteractiveAdSource.toCompanionData() = CompanionData(
    clickThroughUrl = this.url,
    creatives = listOf(
        CompanionData.CompanionCreative(
            id = this.companionId,
            clickThroughUrl = this.url
        )
    )
)

/**
 * Each fallback image maps one-to-one, and staticResourceUrl is null when the image has no
 * resource.
 */
internal fun LinearAd.VastAdCreative.toIconData() = IconData(
    program = this.program,
    apiFramework = this.apiFramework,
    duration = this.duration,
    xPosition = this.xPosition,
    yPosition = this.yPosition,
    offset = this.offset,
    fallbackImages = this.fallbackImages.map {
        IconData.IconFallbackImage(
            width = it.width,
            height = it.height,
            staticResourceUrl = it.resource?.url,
            creativeType = it.creativeType
        )
    }
)

internal fun LinearAd.AdType.toLinearAdType() = when (this) {
    LinearAd.AdType.AD -> LinearAdData.Type.AD
    LinearAd.AdType.FILLER -> LinearAdData.Type.FILLER
    LinearAd.AdType.KIDS_BUMPER -> LinearAdData.Type.KIDS_BUMPER
    LinearAd.AdType.SPONSOR -> LinearAdData.Type.SPONSOR
}

internal fun LinearAd.AdVerificationInfo.toVerification() = LinearAdData.Verification(
    vendor = this.vendor,
    javascriptResourceUrl = this.javaScriptResource,
    verificationParameters = this.verificationParameters,
)

/**
 * The receiver is nullable: a null list gives an empty list rather than null. inScreenTime is
 * copied unchanged into inScreenTimeMillis.
 */
internal fun List<ViewableImpression>?.toViewableImpressions() = this?.map {
    LinearAdData.ViewableImpression(
        id = it.id,
        inScreenTimeMillis = it.inScreenTime,
        viewable = it.viewable,
        notViewable = it.notViewable,
        viewUndetermined = it.viewUndetermined,
        inScreenPercentage = it.inScreenPercent
    )
} ?: emptyList()

/**
 * The returned anonymous object's adBreaks and streamProviderSessionId are computed once, at
 * creation. nonLinearAdData is a getter that rebuilds its list on every access.
 */
internal fun Timeline.toTimelineData() = object : TimelineData {
    // Only ad breaks without ads are exposed, keyed by their start time
    override val adBreaks = this@toTimelineData.adBreaks
        .filter { it.ads.isEmpty() }
        .map { it.timing.startTime to it.toAdBreakData() }
    // Entries appear in a fixed order: ticket stub, then pause, then branded content, each only
    // when present. A timeline that is not an AdTimeline yields an empty list.
    override val nonLinearAdData: List<NonLinearAdData>
        get() = (this@toTimelineData as? AdTimeline)?.ticketStubAd?.let { listOf(it.toNonLinearTextAdData()) }.orEmpty() +
            (this@toTimelineData as? AdTimeline)?.pauseAd?.let { listOf(it.toNonLinearImageAdData()) }.orEmpty() +
            (this@toTimelineData as? AdTimeline)?.brandedContentAd?.let { listOf(it.toNonLinearAdData()) }.orEmpty()
    // This is null unless the timeline is a PlaybackTimeline.
    override val streamProviderSessionId: String? = (this@toTimelineData as? PlaybackTimeline)?.sessionId
}
