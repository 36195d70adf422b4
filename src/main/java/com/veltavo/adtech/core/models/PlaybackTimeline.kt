/*
 * Serves one parsed entry list as both the forecast and the entries of a SegmentedTimeline, with
 * the response's chapters as its segments. Only the entries, session id, ad breaks and chapters
 * are required. The non-linear ads, playlist id, video view URLs and ping template default to
 * null, and disabled capabilities default to an empty set. Being a data class, it compares equal
 * only when all of these fields match.
 */
package com.veltavo.adtech.core.models

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.BrandedContentAd
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.core.models.timeline.SegmentedTimeline
import com.veltavo.adtech.core.models.timeline.TimelineEntry

/**
 * The timeline parsed from a playback service's response: its entries, ad breaks and chapters,
 * and the non-linear ads (pause, ticket stub, branded content) served with the session.
 *
 * @property timeline the entries of the stream, in stream order; the coordinator's forecast
 * @property sessionId the ad session the stream provider opened for this playback
 * @property playlistId the playlist the response belongs to, when it names one
 * @property disabledCapabilities the ad capabilities turned off for this stream
 * @property videoViewUrls the FreeWheel video view URL templates of the session, when it has them
 * @property pingUrlTemplate the ping URL of a Wisteria session, when it has one
 */
data class PlaybackTimeline(
    val timeline: List<TimelineEntry>,
    val sessionId: String?,
    override val adBreaks: List<AdBreak>,
    val chapters: List<Chapter>,
    val surrogatePauseAd: PauseAd? = null,
    val ticketStub: TicketStubAd? = null,
    val brandedContent: BrandedContentAd? = null,
    val disabledCapabilities: Set<AdCapability> = emptySet(),
    val playlistId: String? = null,
    val videoViewUrls: List<String>? = null,
    val pingUrlTemplate: com.veltavo.adtech.common.UrlTemplate? = null,
) : SegmentedTimeline {
    /**
     * Returns the same list as entries; nothing here adjusts the forecast.
     */
    override val forecastTimeline: List<TimelineEntry>
        get() = timeline

    /** The timeline's entries. */
    override val entries: List<TimelineEntry>
        get() = timeline

    /** The parsed response names its content chapters, so they are the segments. */
    override fun segments(): List<Chapter> = chapters
}
