/*
 * Converts AdSparx break data and forecast entries into the SDK's PlaybackTimeline. Each break
 * becomes an AdBreak with its ads laid out back to back. Valid chapter entries of the forecast are
 * merged with the breaks' own timeline entries in trigger-time order.
 */
package com.veltavo.adtech.gps

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.models.timeline.buildTimeline
import com.veltavo.adtech.gps.services.ChapterEntryMapper
import com.veltavo.adtech.gps.services.buildChaptersFromDeserializedEntries
import com.ralranex.beam.kmp.player.timelineprovider.gmsstimelineprovider.static.ssaiinfoparser.models.AdSparxAdBreak
import com.ralranex.gmss.models.AdSparxLinearAd
import com.ralranex.gmss.models.GpsTimelineEntry

/*
 * The break mapping shared by the responses read from their breaks alone (the Wisteria response
 * and the ping forecast): the GPS response itself goes through GpsParser and GpsResponseMapper,
 * which read its forecast timeline and its full AdSparx ad data.
 */

/**
 * The timeline of an SSAI session: its breaks, with their linear ads, and the content chapters of
 * its forecast.
 */
internal fun buildPlaybackTimeline(
    forecastTimeline: List<GpsTimelineEntry>,
    breaks: List<AdSparxAdBreak>,
    sessionId: String,
    disabledCapabilities: Set<AdCapability>,
): PlaybackTimeline {
    // The index is the break's position in the list and serves only as its id fallback.
    val adBreaks = breaks.mapIndexed { index, adBreak -> adBreak.toAdBreak(index) }
    // Chapters are built first so that the filter below can drop chapter entries whose
    // chapterIndex has no built chapter, such as index 3 when only three exist.
    val chapters = buildChaptersFromDeserializedEntries(forecastTimeline)
    // Chapter starts come from the forecast; the break entries from the breaks themselves.
    val chapterEntries = forecastTimeline
        .filter { it.metadata.type == GpsTimelineEntry.GpsEntryType.CHAPTER && it.metadata.isActive && it.metadata.isChapterValid }
        .filter { it.metadata.chapterIndex!! < chapters.size }
        .map { ChapterEntryMapper.toChapterEntry(it, chapters) }
    // sortedBy is stable, so a break entry and a chapter entry with the same trigger time keep the
    // break first.
    return PlaybackTimeline(
        timeline = (buildTimeline(adBreaks) + chapterEntries).sortedBy(TimelineEntry::triggerTime),
        sessionId = sessionId,
        adBreaks = adBreaks,
        chapters = chapters,
        disabledCapabilities = disabledCapabilities,
    )
}

/**
 * A break of the SSAI info as the SDK's ad break ([index] names it when the response does not):
 * its ads play back to back from its start.
 */
internal fun AdSparxAdBreak.toAdBreak(index: Int): AdBreak {
    val start = MediaPosition(timeOffset)
    // adStart advances by each ad's duration: a break at offset 100 with ads of 15 and 30 places
    // them at 100 and 115.
    var adStart = start
    // Ads without events get default targeting data.
    val ads = ads.map { ad ->
        LinearAd(Duration(ad.duration), adStart, ad.id, ad.title, toAdType(ad.type), ad.events?.toTargeting() ?: LinearAd.AdTargetingData())
            .also { adStart = adStart + it.duration }
    }
    // The id falls back from breakId to id to the index, giving "2" for a third break with
    // neither; position must be exactly "pre", "mid" or "post", and any other value, case or null
    // gives UNKNOWN; missing beacon lists become empty.
    return AdBreak(
        id = breakId ?: id ?: index.toString(),
        ads = ads,
        duration = Duration(duration),
        startPosition = start,
        type = when (position) {
            "pre" -> AdBreak.AdBreakType.PREROLL
            "mid" -> AdBreak.AdBreakType.MIDROLL
            "post" -> AdBreak.AdBreakType.POSTROLL
            else -> AdBreak.AdBreakType.UNKNOWN
        },
        beaconUrls = AdBreak.BeaconUrls(events.impressions.orEmpty(), events.complete.orEmpty()),
    )
}

/** The ad's tracking URLs; a milestone absent from the response has none. */
internal fun AdSparxLinearAd.Events.toTargeting() = LinearAd.AdTargetingData(
    impressions = impressions.orEmpty(),
    firstQuartiles = firstQuartiles.orEmpty(),
    midpoints = midpoints.orEmpty(),
    thirdQuartiles = thirdQuartiles.orEmpty(),
    completes = completes.orEmpty(),
    clickTracking = clickTrackings,
)

/**
 * Matches an AdType entry by name ignoring case; a null or unmatched type gives AD.
 */
internal fun toAdType(type: String?): LinearAd.AdType =
    LinearAd.AdType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) } ?: LinearAd.AdType.AD
