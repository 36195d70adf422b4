/*
 * Drives a ping module through a CoordinatorFeed against a local MockWebServer whose dispatcher
 * records every request and answers according to its type query parameter. The first test loads a
 * live stream, plays and seeks. It checks each ping's query values and the events and timeline
 * that the answers produce. The second test checks that a VOD stream sends no pings when the
 * beaconing config has VOD enabled, and sends a start ping when it does not. All requests land in
 * one shared list, so the assertions index it in order of arrival.
 */
package com.veltavo.adtech.verizon.ping

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.verizon.ping.module.PingModule.PingEvent
import com.veltavo.adtech.wisteria.WisteriaParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Pings of a Wisteria live stream: the module built by createPingModule (as the SDK builds it)
 * pings the session's ping URL at playback start, at the times the answers schedule and after a
 * seek; a forecast's ad breaks become the coordinator's timeline.
 */
class PingModuleTest {
    /**
     * CopyOnWriteArrayList because the dispatcher appends from the server's thread while the test
     * thread reads the size and the indices.
     */
    private val pings = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                pings += request
                // A start ping schedules the next ping at 10, and a seek ping gets an error
                // answer. A ping without a type, which is the scheduled one, gets next_time 40 and
                // one 30 s break at offset 30.
                val body = when (request.requestUrl!!.queryParameter("type")) {
                    "start" -> """{"next_time":10}"""
                    "seek" -> """{"next_time":0,"error":"seek outside the window"}"""
                    else -> """{"next_time":40,"ads":{"breaks":[{"id":"b1","duration":30,"timeOffset":30,"position":"mid"}]}}"""
                }
                return MockResponse().setBody(body).setHeader("Content-Type", "application/json")
            }
        }
        // Started while the field initializes, so server.url already works when wisteria() builds
        // the ping URL.
        start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * The pingUrl ends with a URI template listing type, position, fromTime, continueWatching and
     * sessionId, and the asserts read those names back as query parameters of the recorded
     * requests.
     */
    private fun wisteria() = WisteriaParser.parse(
        """{"forecastTimeline":[],"vendorAttributes":{"sessionId":"s1",
        "pingUrl":"${server.url("/ping")}{?type,position,fromTime,continueWatching,sessionId}"}}"""
    )

    private fun feed(config: SsaiBeaconingConfig) = CoordinatorFeed(
        listOf(createPingModule(config, NetworkModule(object : ApiConfig {
            // Points at the same server, so any request the network module makes also lands in
            // pings.
            override val baseUrl = server.url("/").toString()
            override val userAgent: String? = null
        })))
    )

    private fun RecordedRequest.param(name: String) = requestUrl!!.queryParameter(name)

    @Test
    fun `a live stream is pinged at start, on schedule and after a seek, and a forecast sets the timeline`() {
        val feed = feed(SsaiBeaconingConfig(vodEnabled = false, liveEnabled = true))
        val timelines = CoordinatorFeed.Recorder(feed.coordinator.timeline)
        feed.load(wisteria(), StreamType.SIMULCAST, SsaiProvider.WISTERIA)
        feed.play(0, 2)
        feed.await(feed.outputs, "start answered") { it is PingEvent.ScheduleReceived }
        // single() also asserts that exactly one ping went out by the time the start answer
        // arrived.
        assertEquals(listOf("start", "0.0", "false", "s1"), pings.single().let {
            listOf(it.param("type"), it.param("position"), it.param("continueWatching"), it.param("sessionId"))
        })

        // the answer scheduled the next ping at 10 s
        feed.play(2, 12)
        feed.await(feed.outputs, "forecast") { it is PingEvent.ForecastReceived }
        assertEquals(2, pings.size)
        // The scheduled ping carries no type, which routes it to the forecast answer in the
        // dispatcher.
        assertEquals(null, pings[1].param("type"))
        assertEquals("10.0", pings[1].param("position"))
        // The forecast's timeOffset of 30 s shows up as an ad break starting at 30_000 ms.
        feed.await(timelines, "forecast timeline") { t -> t.adBreaks.any { it.startPosition == MediaPosition(30_000L) } }

        feed.seek(20)
        // The seek answer carries an error field, and the test expects it to surface as
        // PingEvent.Failed.
        feed.await(feed.outputs, "seek answered") { it is PingEvent.Failed }
        assertEquals("seek", pings[2].param("type"))
        assertEquals("20.0", pings[2].param("position"))
    }

    @Test
    fun `VOD is pinged only when the client does no beaconing`() {
        val feed = feed(SsaiBeaconingConfig(vodEnabled = true, liveEnabled = false))
        feed.load(wisteria(), StreamType.VOD, SsaiProvider.WISTERIA)
        feed.play(0, 5)
        feed.exit(5)
        feed.await(feed.events, "stop") { it.name == "playback-stopped" }
        // Leaves time after playback stops so that a late ping would still reach pings before the
        // emptiness check.
        Thread.sleep(200)
        assertTrue(pings.isEmpty())

        val allowed = feed(SsaiBeaconingConfig(vodEnabled = false, liveEnabled = false))
        allowed.load(wisteria(), StreamType.VOD, SsaiProvider.WISTERIA)
        allowed.play(0, 2)
        allowed.await(allowed.outputs, "start answered") { it is PingEvent.ScheduleReceived }
        // pings was still empty after the first feed, so single() proves that the second feed sent
        // exactly one ping, the start ping.
        assertEquals("start", pings.single().param("type"))
    }
}
