/*
 * Converts a GPS response into a PlaybackTimeline. Ad breaks are mapped first and chapters are
 * built from the raw timeline, because createTimeline looks both up while turning each raw entry
 * into a timeline entry. When no ContentItem entry results, a placeholder chapter and its entry
 * are appended. Pause, ticket-stub and branded-content ads are picked from the session's ads, and
 * all parts are packed into the result together with the disabled capabilities.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.adsparx.services.AdSparxModelMapper
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.ralranex.gmss.models.GpsResponse

/**
 * Maps a GPS response to the playback timeline
 */
fun mapResponse(gpsResponse: GpsResponse, disabledCapabilities: Set<AdCapability>): PlaybackTimeline {
    val adBreaks = with(AdSparxModelMapper) {
        gpsResponse.adSession.adBreaks.map { adbreak -> adbreak.toAdBreak() }
    }
    // A var so the empty-timeline branch can replace it, keeping the returned chapters consistent
    // with the placeholder entry.
    var chapters = buildChaptersFromDeserializedEntries(gpsResponse.timeline)

    // Raw entries for which createTimeline yields null, such as unsupported types, are dropped
    // here.
    val timelineEntries =
        gpsResponse.timeline
            .mapNotNull { entry -> createTimeline(entry, adBreaks, chapters) }

    val chaptersAndEntries =
        if (timelineEntries.any { it is TimelineEntry.ContentItem }) {
            timelineEntries
        } else {
            // Add a dummy chapter if the GPS timeline has no chapter entries
            val lastEntry = timelineEntries.lastOrNull()?.position ?: MediaPosition(0)
            val dummyChapter = buildDummyChapterForEmptyTimeline(lastEntry)
            // The placeholder ends one Duration(1) past the last entry's end, so a last end of 100
            // gives 101; an empty timeline gives 0.
            val duration = timelineEntries.lastOrNull()?.endPosition?.plus(Duration(1)) ?: MediaPosition(0)
            chapters = listOf(dummyChapter)
            timelineEntries + listOf(ChapterEntryMapper.buildDummyChapterEntry(dummyChapter, duration))
        }

    // An ad typed "pause" wins; otherwise the first ad with a null or blank type is used.
    val surrogatePauseAd = with(AdSparxModelMapper) {
        gpsResponse.adSession.ads.firstOrNull { it.type == "pause" }?.toPauseAd()
            ?: gpsResponse.adSession.ads.firstOrNull { it.type.isNullOrBlank() }?.toPauseAd()
    }
    val ticketStub = with(AdSparxModelMapper) {
        gpsResponse.adSession.ads.firstOrNull { it.type == "ticket-stub" }?.toTicketStubAd()
    }
    val brandedContent = with(AdSparxModelMapper) {
        gpsResponse.adSession.ads.firstOrNull { it.type == "branded-content" }?.toBrandedContentAd()
    }

    return PlaybackTimeline(
        timeline = chaptersAndEntries,
        sessionId = gpsResponse.adSession.sessionId,
        videoViewUrls = gpsResponse.adSession.videoViewUrls,
        adBreaks = adBreaks,
        chapters = chapters,
        surrogatePauseAd = surrogatePauseAd,
        ticketStub = ticketStub,
        brandedContent = brandedContent,
        disabledCapabilities = disabledCapabilities
    )
}
