/*
 * Drives the live ad module built by bootstrapAdSparxModule, over a NetworkModule pointed at a
 * MockWebServer, through the CoordinatorFeed harness on a simulcast stream. Timed metadata pushed
 * into feed.timedMetadata announces a break. The module fetches the break's ads from the message's
 * dataUrl, and the result appears as a new Timeline2 on the coordinator, which a Recorder captures
 * so tests can await it. Each test first plays to 5 s and waits for that playhead, because a break
 * is placed at the current position plus the message's offset.
 */
package com.veltavo.adtech.adsparx

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * AdSparx live: the module built by bootstrapAdSparxModule (as the SDK builds it) turns a break
 * announcement of the stream's timed metadata into an out-of-band fetch of the break's ads (from a
 * local server answering from its data), and the fetched break into the coordinator's timeline, so
 * its ads start when played; an end announcement cuts the break short.
 */
class AdSparxLiveModuleTest {
    /**
     * start() binds a free port; message and feed both read it back through server.url.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    /** A break message of the stream's timed metadata, sent at [second] s of the program date time. */
    private fun message(event: String, offset: Double, second: Int, id: String = "live-1") = TimedMetadata(
        "adsparx",
        """{"breakId":"$id","breakEvent":"$event","timeOffset":$offset,"dataUrl":"${server.url("/oob/$id")}",
        "pdt":"2026-12-15T03:00:${"%02d".format(second)}.000Z","breakDuration":30}"""
    )

    /**
     * One mid break of two 15 s ads. The JSON content type lets the response be parsed as JSON.
     */
    private fun pod(id: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(
        """{"breaks":[{"id":"$id","type":"mid","offset":0,"ads":[{"id":"a1","duration":15},{"id":"a2","duration":15}]}]}"""
    )

    /**
     * The base URL is the server root, and no user agent is set.
     */
    private fun feed() = CoordinatorFeed(listOf(bootstrapAdSparxModule(NetworkModule(object : ApiConfig {
        override val baseUrl = server.url("/").toString()
        override val userAgent: String? = null
    }))))

    @Test
    fun `an announced live break is fetched out of band, joins the timeline and plays, and its end cuts it`() {
        // The reply is queued before the feed exists, so the first fetch receives it.
        server.enqueue(pod("pod-1"))
        val feed = feed()
        // The recorder is attached before load so that it sees every timeline the coordinator
        // emits.
        val timelines = CoordinatorFeed.Recorder(feed.coordinator.timeline)
        // The initial timeline has no breaks; any break must come from an announcement.
        feed.load(PlaybackTimeline(emptyList(), "s1", emptyList(), emptyList()), StreamType.SIMULCAST, SsaiProvider.GPS)
        feed.play(0, 5)
        feed.await(feed.events, "playhead at 5 s") { it is PlayheadEvents.PlayheadSnapshot && it.playhead.streamPosition == MediaPosition(5_000L) }
        // at 5 s the manifest announces the break 5 s ahead
        feed.timedMetadata.onNext(listOf(message("start", 5.0, 5)))
        // Waits until the fetched break has been merged into the timeline.
        val withBreak = feed.await(timelines, "timeline with the live break") { it.adBreaks.isNotEmpty() }
        // The fetch went to the message's dataUrl path.
        assertEquals("/oob/live-1", server.takeRequest().path)
        val adBreak = withBreak.adBreaks.single()
        // Playhead 5 s plus offset 5.0 gives a start of 10 000 ms.
        assertEquals(MediaPosition(10_000L), adBreak.startPosition)
        assertEquals(listOf("a1", "a2"), adBreak.ads.map { it.id })

        // Playing to 12 s enters the break and its first ad, which runs from 10 to 25 s.
        feed.play(5, 12)
        feed.await(feed.events, "first live ad started") { it is AdEvent.AdStarted && it.ad.id == "a1" }
        feed.await(feed.events, "playhead at 12 s") { it is PlayheadEvents.PlayheadSnapshot && it.playhead.streamPosition == MediaPosition(12_000L) }

        // the manifest ends the break at 20 s, in its first ad
        feed.timedMetadata.onNext(listOf(message("end", 8.0, 12)))
        // After the cut only a1 remains, since a2 would start at 25 s, past the new end.
        val cut = feed.await(timelines, "cut timeline") { t: Timeline2 -> t.adBreaks.singleOrNull()?.ads?.size == 1 }
        // The end message at 12 s with offset 8.0 ends the break at 20 s: start 10 s plus a cut
        // duration of 10 s.
        assertEquals(MediaPosition(20_000L), cut.adBreaks.single().let { it.startPosition + it.duration })
    }

    @Test
    fun `announcements are taken in program date time order, each once`() {
        server.enqueue(pod("pod-1"))
        server.enqueue(pod("pod-2"))
        val feed = feed()
        val timelines = CoordinatorFeed.Recorder(feed.coordinator.timeline)
        feed.load(PlaybackTimeline(emptyList(), "s1", emptyList(), emptyList()), StreamType.SIMULCAST, SsaiProvider.GPS)
        feed.play(0, 5)
        feed.await(feed.events, "playhead at 5 s") { it is PlayheadEvents.PlayheadSnapshot && it.playhead.streamPosition == MediaPosition(5_000L) }
        // The first break is announced at a program date time of 10 s.
        feed.timedMetadata.onNext(listOf(message("start", 5.0, 10)))
        // the same message again, then one older than it (another break): neither is taken
        feed.timedMetadata.onNext(listOf(message("start", 5.0, 10)))
        // This break's program date time of 8 s is older than the one taken at 10 s, so it is
        // ignored.
        feed.timedMetadata.onNext(listOf(message("start", 5.0, 8, id = "live-0")))
        // A newer time of 20 s and a new id are taken, and the second queued reply answers its
        // fetch.
        feed.timedMetadata.onNext(listOf(message("start", 60.0, 20, id = "live-2")))
        feed.await(timelines, "both breaks") { it.adBreaks.size == 2 }
        // requestCount bounds the takes, so the check also proves that the duplicate and the older
        // message caused no fetch.
        assertEquals(listOf("/oob/live-1", "/oob/live-2"), List(server.requestCount) { server.takeRequest().path })
    }
}
