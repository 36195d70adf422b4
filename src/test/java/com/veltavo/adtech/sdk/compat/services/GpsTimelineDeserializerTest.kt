/*
 * Runs TimelineDeserializer over GPS payloads wrapped in a VOD DASH StreamInfo. It checks the
 * resulting timeline entries, ad breaks, VAST-derived ad data and non-linear ads, and what reaches
 * the logger. The logger only appends to a list, so each test can assert exactly which events were
 * logged. The list starts empty for every test because JUnit creates a new instance per test.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.observability.events.Event
import com.veltavo.adtech.gps.observability.GpsParseErrorEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.StreamProvider
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The GPS response of a stream (its SSAI info), read as the compat plugin reads it
 * (TimelineDeserializer, with the plugin's telemetry logger), becomes the timeline's entries and
 * ad breaks with their VAST data, and the non-linear ads of the session.
 */
class GpsTimelineDeserializerTest {
    private val logged = mutableListOf<Event>()
    /**
     * The deserializer is invoked as a function through gps below. It returns null when a payload
     * cannot be read, as the last test shows.
     */
    private val deserialize = TimelineDeserializer(object : EventLogger {
        override fun log(event: Event) {
            logged += event
        }
    })

    /**
     * Only timelinePayload varies; the URL and stream fields are fixed, so results depend on the
     * payload alone.
     */
    private fun gps(payload: String) = deserialize(
        StreamInfo("http://127.0.0.1/v.mpd", StreamMode.Vod, MediaRepresentationType.DASH, provider = StreamProvider.GPS, timelinePayload = payload)
    )

    private val response = javaClass.getResource("/com/veltavo/adtech/gps/gps-response.json")!!.readText()

    @Test
    fun `a GPS response becomes the timeline's entries and its ad breaks with their VAST data`() {
        // The !! fails the test at once if the response cannot be read.
        val timeline = gps(response)!!
        assertEquals("gps-session-1", timeline.sessionId)
        assertEquals(listOf("http://127.0.0.1/vv{?ct}"), timeline.videoViewUrls)
        assertEquals(
            listOf("SeekEntry START 0", "AdBreakEntry START 0", "ActionEntry START 0", "ActionEntry FIRST_QUARTILE 3750",
                "AdBreakEntry COMPLETE 15000", "ContentItem START 15000", "ContentItem COMPLETE 615000"),
            timeline.timeline.map {
                // This when is an expression without else, so it compiles only while these four
                // types cover every TimelineEntry. Adding an entry type breaks the build here. For
                // example, the quartile entry prints as ActionEntry FIRST_QUARTILE 3750, which is
                // a quarter of the 15000 ms break.
                val kind = when (it) {
                    is TimelineEntry.SeekEntry -> it.seekType
                    is TimelineEntry.AdBreakEntry -> it.adBreakEntryType
                    is TimelineEntry.ActionEntry -> it.actionType
                    is TimelineEntry.ContentItem -> it.type
                }
                "${it::class.simpleName} $kind ${it.triggerTime.millis}"
            }
        )

        // single() also checks that the response holds exactly one break. Its 15000 ms duration
        // ends where the content item starts, and the content then runs 615000 − 15000 = 600000
        // ms.
        val adBreak = timeline.adBreaks.single()
        assertEquals(listOf("pre-1", "PREROLL", "15000"), listOf(adBreak.id, adBreak.type.name, adBreak.duration.millis.toString()))
        assertEquals(AdBreak.BeaconUrls(listOf("http://127.0.0.1/pod/start"), listOf("http://127.0.0.1/pod/end")), adBreak.beaconUrls)
        val ad = adBreak.ads.single()
        // The ad inside the break is equal to the ad carried by the timeline's third entry, so
        // either path reaches the same data.
        assertEquals(ad, (timeline.timeline[2] as TimelineEntry.ActionEntry).ad)
        assertEquals(listOf("http://127.0.0.1/ad1/imp"), ad.targeting.impressions)
        assertEquals(listOf("http://127.0.0.1/ad1/q1"), ad.targeting.firstQuartiles)
        assertEquals(listOf("http://127.0.0.1/ad1/click"), ad.targeting.clickTracking)
        assertEquals("campaign-1", ad.adSourceMetadata?.campaignId)
        // the unset icon size takes the default; only the enabled omid verification is kept
        assertEquals(listOf("AdChoices", "http://127.0.0.1/icon.png", "206.0x64.0", "http://127.0.0.1/why-this-ad"),
            ad.vastCreative!!.run { listOf(program, resourceUrl, "${width}x$height", clickThroughUrl) })
        // as the player's timeline gets the ad: its click-through, verification and skip offset
        assertEquals(
            LinearAdData(adId = "ad-1", title = "Ad one", creativeId = "creative-1", error = listOf("http://127.0.0.1/ad1/error"),
                clickThroughUrl = "http://127.0.0.1/landing", videoId = "video-ad-1", adSkipAfterSeconds = 5.0,
                verifications = listOf(LinearAdData.Verification("measure", "http://127.0.0.1/omid.js", "p=1"))),
            ad.toLinearAdData()
        )

        assertEquals(listOf("http://127.0.0.1/pause.png", "pause-ad-1", "http://127.0.0.1/pause/imp"),
            timeline.surrogatePauseAd!!.run { listOf(creativeUrl, adSourceMetadata?.adId, events.impressions.single()) })
        // The ticket stub's offsets come out in milliseconds: 30000 ms before it shows, and 10000
        // ms on screen.
        assertEquals(listOf("http://127.0.0.1/stub.png", "30000", "10000"),
            timeline.ticketStub!!.run { listOf(creativeUrl, timeOffset!!.millis.toString(), overlayDuration!!.millis.toString()) })
        assertEquals("brand-1", timeline.brandedContent!!.creativeId)
        // A fully readable response logs nothing.
        assertEquals(emptyList<Event>(), logged)
    }

    @Test
    fun `rules of the mapping - dummy chapter, placeholder break, untyped pause ad, near-zero preroll`() {
        // The single forecast entry fires at 30 s and points at break index 4, but only one break
        // exists. The break's 0.05 s offset is 50 ms, under the 100 ms threshold. The ticket-stub
        // ad has a type and the other ad has none.
        val timeline = gps(
            """{"forecastTimeline":[{"time":{"trigger":30},"fireTime":30,"metadata":{"type":"adBreak","event":"start","adBreakIndex":4,"sequenceNumber":0}}],
            "vendorAttributes":{"sessionId":"s","breaks":[{"breakId":"b","position":"pre","timeOffset":0.05,"duration":10,"ads":[{"id":"a","duration":10}]}],
            "nonLinearAds":[{"type":"ticket-stub"},{"creativeId":"untyped-pause"}]}}"""
        )!!
        // an index outside the breaks points at a placeholder break where the entry stands
        val entry = timeline.timeline.first() as TimelineEntry.AdBreakEntry
        // 30 s becomes 30000 ms, which is where the placeholder break is placed.
        assertEquals(listOf("unknown-4", "UNKNOWN", "30000"), entry.adBreak.run { listOf(id, type.name, startPosition.millis.toString()) })
        // no content item in the forecast: one two-day chapter from the last entry, its entry one ms past it
        val dummy = timeline.timeline.last() as TimelineEntry.ContentItem
        assertEquals(listOf(MediaPosition(30_000)), timeline.chapters.map { it.position })
        // 172800000 ms is 48 h. The chapter's entry fires at 30000 + 1 = 30001 ms.
        assertEquals(listOf(172_800_000L, 30_001L), listOf(dummy.chapter.duration.millis, dummy.fireTime.millis))
        // a break within 100 ms of zero starts at zero
        assertEquals(0L, timeline.adBreaks.single().startPosition.millis)
        assertEquals("untyped-pause", timeline.surrogatePauseAd?.creativeId)
    }

    @Test
    fun `an unreadable GPS response gives no timeline and is logged as a parse error`() {
        // An unknown metadata type gives null and logs exactly one GpsParseErrorEvent.
        assertNull(gps("""{"forecastTimeline":[{"metadata":{"type":"nonsense"}}]}"""))
        assertEquals("adtech.timeline.processing.parse-error", (logged.single() as GpsParseErrorEvent).errorCategory())
        // a forecast entry the mapping cannot place (a break entry without its sequence) fails too, unlogged
        assertNull(gps("""{"forecastTimeline":[{"metadata":{"type":"adBreak","event":"start","adBreakIndex":0}}]}"""))
        // The count stays at 1 from the first payload: the second failure adds nothing to the log.
        assertEquals(1, logged.size)
    }
}
