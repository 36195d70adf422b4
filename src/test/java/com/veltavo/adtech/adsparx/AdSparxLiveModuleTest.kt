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
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    private fun message(event: String, offset: Double) = TimedMetadata(
        "adsparx",
        """{"breakId":"live-1","breakEvent":"$event","timeOffset":$offset,"dataUrl":"${server.url("/oob/live-1")}"}"""
    )

    @Test
    fun `an announced live break is fetched out of band, joins the timeline and plays, and its end cuts it`() {
        server.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody(
            """{"breaks":[{"id":"pod-1","type":"mid","offset":0,"ads":[{"id":"a1","duration":15},{"id":"a2","duration":15}]}]}"""
        ))
        val feed = CoordinatorFeed(listOf(bootstrapAdSparxModule(NetworkModule(object : ApiConfig {
            override val baseUrl = server.url("/").toString()
            override val userAgent: String? = null
        }))))
        val timelines = CoordinatorFeed.Recorder(feed.coordinator.timeline)
        feed.load(PlaybackTimeline(emptyList(), "s1", emptyList(), emptyList()), StreamType.SIMULCAST, SsaiProvider.GPS)
        feed.play(0, 5)
        feed.await(feed.events, "playhead at 5 s") { it is PlayheadEvents.PlayheadSnapshot && it.playhead.streamPosition == MediaPosition(5_000L) }
        // at 5 s the manifest announces the break 5 s ahead
        feed.timedMetadata.onNext(listOf(message("start", 5.0)))
        val withBreak = feed.await(timelines, "timeline with the live break") { it.adBreaks.isNotEmpty() }
        assertEquals("/oob/live-1", server.takeRequest().path)
        val adBreak = withBreak.adBreaks.single()
        assertEquals(MediaPosition(10_000L), adBreak.startPosition)
        assertEquals(listOf("a1", "a2"), adBreak.ads.map { it.id })

        feed.play(5, 12)
        feed.await(feed.events, "first live ad started") { it is AdEvent.AdStarted && it.ad.id == "a1" }
        feed.await(feed.events, "playhead at 12 s") { it is PlayheadEvents.PlayheadSnapshot && it.playhead.streamPosition == MediaPosition(12_000L) }

        // the manifest ends the break at 20 s, in its first ad
        feed.timedMetadata.onNext(listOf(message("end", 8.0)))
        val cut = feed.await(timelines, "cut timeline") { t: Timeline2 -> t.adBreaks.singleOrNull()?.ads?.size == 1 }
        assertEquals(MediaPosition(20_000L), cut.adBreaks.single().let { it.startPosition + it.duration })
    }
}
