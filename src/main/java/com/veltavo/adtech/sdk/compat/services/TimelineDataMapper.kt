/*
 * Maps the coordinator's timeline and ad models to the player's timeline, ad break and linear ad
 * data. toTimelineData only draws on the timeline when it is a PlaybackTimeline; otherwise it
 * yields no non-linear ads and no session id. AdBreak and LinearAd types map one to one onto the
 * player's enums. The when expressions have no else, so a new enum value fails compilation until
 * it is mapped.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.sdk.brightline.observables.BrightLineApiFramework
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.CompanionData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData

/**
 * The player's data for the ranges built from a coordinator timeline, from what the ad models
 * hold: ids, titles, types, OM verifications, BrightLine companions and the non-linear ads of a
 * parsed playback response. (The VAST beacons are mapped by VastDataMapper once the models carry
 * them.)
 */
internal fun Timeline2.toTimelineData(): TimelineData {
    val playbackTimeline = this as? PlaybackTimeline
    // The properties are set when this object is built, so later changes to the timeline do not
    // show in it.
    return object : TimelineData {
        // The order is fixed: ticket stub first, then pause ad, then branded content; a missing
        // ad is left out.
        override val nonLinearAdData: List<NonLinearAdData> = listOfNotNull(
            playbackTimeline?.ticketStub?.let { nonLinearAd(it.adType, it.adId, it.creativeId, it.title, it.error, it.creativeUrl, it.creativeType) },
            playbackTimeline?.surrogatePauseAd?.let { nonLinearAd(it.adType, it.adId, it.creativeId, it.title, it.error, it.creativeUrl, it.creativeType) },
            playbackTimeline?.brandedContent?.let { nonLinearAd(it.adType, it.adId, it.creativeId, it.title, it.error, it.creativeUrl, it.creativeType) },
        )
        /**
         * This is null when the timeline is not a PlaybackTimeline or carries no session id.
         */
        override val streamProviderSessionId: String? = playbackTimeline?.sessionId
    }
}

/**
 * Each non-linear ad gets at most one image. A missing creative URL gives no images, and a missing
 * creative type becomes "unknown"; for example, a URL with no type gives one image of type
 * "unknown".
 */
private fun nonLinearAd(
    type: String,
    adId: String?,
    creativeId: String?,
    title: String?,
    errorUrls: List<String>,
    creativeUrl: String?,
    creativeType: String?
) = NonLinearAdData(
    type = type,
    adId = adId,
    creativeId = creativeId,
    title = title,
    errorUrls = errorUrls,
    images = creativeUrl?.let { listOf(NonLinearAdData.Image(it, creativeType ?: "unknown")) }.orEmpty(),
)

internal fun AdBreak.toAdBreakData(): AdBreakData {
    // This local type shadows the AdBreak's own, so type.position below reads the mapped player
    // type. The beacon lists start out empty.
    val type = when (type) {
        AdBreak.AdBreakType.PREROLL -> AdBreakData.AdBreakType.PREROLL
        AdBreak.AdBreakType.MIDROLL -> AdBreakData.AdBreakType.MIDROLL
        AdBreak.AdBreakType.POSTROLL -> AdBreakData.AdBreakType.POSTROLL
        AdBreak.AdBreakType.UNKNOWN -> AdBreakData.AdBreakType.UNKNOWN
    }
    return AdBreakData(id, type, type.position, AdBreakData.BeaconEvents(emptyList(), emptyList()))
}

/**
 * adSkipAfterSeconds takes skipOffset unchanged, and verifications stay null when the ad has none.
 */
internal fun LinearAd.toLinearAdData(): LinearAdData = LinearAdData(
    adId = id,
    title = title,
    type = when (type) {
        LinearAd.AdType.AD -> LinearAdData.Type.AD
        LinearAd.AdType.FILLER -> LinearAdData.Type.FILLER
        LinearAd.AdType.KIDS_BUMPER -> LinearAdData.Type.KIDS_BUMPER
        LinearAd.AdType.SPONSOR -> LinearAdData.Type.SPONSOR
    },
    creativeId = creativeId,
    error = error,
    clickThroughUrl = clickThroughUrl,
    videoId = videoId,
    adSkipAfterSeconds = skipOffset,
    verifications = verifications?.map { LinearAdData.Verification(it.vendor, it.resourceUrl, it.parameters) },
    // A BrightLine interactive source is the ad's one companion, for the framework that renders it.
    companions = (interactiveSource as? LinearAd.InteractiveAdSource.BrightlineInteractive)?.let {
        // The companion holds one creative with the source's url and hotspot interaction mode; any
        // other interactive source leaves companions null.
        listOf(CompanionData(BrightLineApiFramework.BRIGHTLINE.apiFramework, listOf(CompanionData.CompanionCreative(it.url, it.hotspotInteractionMode))))
    },
)
