/*
 * Runs ad-session feeds against a MockWebServer that answers every request with 204, then reads
 * back the JSON bodies posted to /events. The first test checks the order and fields of playback,
 * chapter, break and ad events for a midroll timeline. The second puts an SSAI beaconing module
 * ahead of the event-streams module and checks that each beacon is reported sent, then
 * acknowledged. The third drives EventStreamForwarder directly with a recording callback. JUnit
 * builds a new instance per test, so each test gets its own server, shut down in stop.
 */
package com.ralranex.adtech.dplus.eventstream

import com.ralranex.adtech.dplus.eventstream.callbacks.EventStreamForwarder
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.createModuleFactory
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.android.events.EventsPublisher
import com.veltavo.android.events.callbacks.PlayerCallback
import com.veltavo.android.events.payloads.AdPayload
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.coordinator.sec
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.adtech.eventstreams.models.StreamKind
import com.veltavo.adtech.eventstreams.schema.EventSchema
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.core.models.timeline.buildTimeline
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.adtech.ssaibeaconing.createModule
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The event streams job: the player's events, through the session coordinator, the event streams
 * module and the callbacks the app wraps, reach the events endpoint with the session attributes.
 */
class EventStreamForwarderTest {

    /**
     * The server is started in the initializer so that server.url works while the tests build
     * their publishers.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setResponseCode(204)
        }
        start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Takes recorded requests until none arrives for 2 s, so each call waits at least that long
     * after the last request. Only /events bodies are kept, parsed as JSON objects; beacon hits on
     * other paths are skipped.
     */
    private fun received(): List<JsonObject> = buildList {
        while (true) {
            val request = server.takeRequest(2, TimeUnit.SECONDS) ?: break
            if (request.path == "/events") add(Json.parseToJsonElement(request.body.readUtf8()).jsonObject)
        }
    }

    /**
     * Returns the string content of a primitive field, or null when the field is absent; a
     * non-primitive field makes jsonPrimitive throw.
     */
    private fun JsonObject.text(name: String) = this[name]?.jsonPrimitive?.content

    @Test
    fun `a played stream sends its playback, chapter, break and ad events to the events endpoint`() {
        val publisher = EventsPublisher(OkHttpClient(), server.url("/events"))
        // The publisher serves as both callbacks. wrapCallbacks returns null when given none
        // (third test), hence checkNotNull.
        val callbacks = checkNotNull(EventVisitor.wrapCallbacks(publisher, publisher))
        val feed = CoordinatorFeed(listOf(createModuleFactory(Platform.AndroidTvPlatform, callbacks)))
        feed.load(midrollTimeline())
        feed.play(0, 95)
        feed.exit(95)

        val events = received()
        // Each event becomes "type action", for example "ad start".
        val kinds = events.map { "${it.text("type")} ${it["header"]?.jsonObject?.text("action")}" }
        val expected = listOf(
            "videoPlayer stream_initiate", "playback start", "chapter start", "chapter complete", "adBreak start",
            "ad start", "ad complete", "ad start", "ad complete", "adBreak complete", "chapter start", "chapter complete",
            "playback stop"
        )
        // Kinds outside the expected list are dropped, but the listed ones must appear in exactly
        // this order and number; progress heartbeats are counted separately on the next line.
        assertEquals(expected, kinds.filter { it in expected && it != "playback progress" })
        assertTrue(kinds.count { it == "playback progress" } >= 10)

        // The first "playback" event is the start, since stream_initiate has type videoPlayer.
        val start = events.first { it.text("type") == "playback" }
        assertEquals("video-1", start.text("videoId"))
        assertEquals("ad-session-1", start.text("streamProviderSessionId"))
        assertEquals("vod", start.text("streamType"))
        assertEquals("user_initiated", start.text("playbackType"))
        assertEquals("playback-1", start.text("playbackId"))
        assertEquals("full_screen", start.text("playerMode"))
        // The midroll timeline plans two ads.
        assertEquals(2L, start["plannedAds"]?.jsonPrimitive?.long)
        // Among "ad" events, index 2 is the second ad's start (start, complete, start); its
        // adSequence is 2 and its stream position is 75 000.
        val secondAd = events.filter { it.text("type") == "ad" }[2]
        assertEquals(75_000L, secondAd["streamPosition"]?.jsonPrimitive?.long)
        assertEquals(2L, secondAd["adSequence"]?.jsonPrimitive?.long)
    }

    @Test
    fun `the SSAI beacons of a played midroll are reported as sent, then acknowledged`() {
        val publisher = EventsPublisher(OkHttpClient(), server.url("/events"))
        val callbacks = checkNotNull(EventVisitor.wrapCallbacks(publisher, publisher))
        val base = midrollTimeline()
        // Each ad gets an impression URL on the mock server (/ad0/imp, /ad1/imp) and the break
        // gets a pod start URL, so the beacon hits land on the server too.
        val adBreak = base.adBreaks.single().let { midroll ->
            midroll.copy(
                ads = midroll.ads.mapIndexed { i, ad -> ad.copy(targeting = LinearAd.AdTargetingData(impressions = listOf(server.url("/ad$i/imp").toString()))) },
                beaconUrls = AdBreak.BeaconUrls(started = listOf(server.url("/pod/start").toString()))
            )
        }
        // The base URL is the server root, with no user agent.
        val network = NetworkModule(object : ApiConfig {
            override val baseUrl = server.url("/").toString()
            override val userAgent: String? = null
        })
        // The beaconing module is listed before the event-streams module.
        val feed = CoordinatorFeed(
            listOf(
                createModule(SsaiBeaconingConfig(vodEnabled = true, liveEnabled = false), network),
                createModuleFactory(Platform.AndroidTvPlatform, callbacks)
            )
        )
        // The timeline is rebuilt around the changed break, keeping the session id and chapters.
        feed.load(PlaybackTimeline(buildTimeline(listOf(adBreak)), base.sessionId, listOf(adBreak), base.chapters))
        feed.play(0, 80)
        feed.exit(80)

        // Each beacon event is reduced to "type beaconType path action", where the path is the URL
        // with the server root stripped, for example "adBeacon start ad0/imp sent".
        val beacons = received().filter { it.text("type") in setOf("adBeacon", "adBreakBeacon") }.map {
            val beacon = it["beacon"]!!.jsonObject
            "${it.text("type")} ${beacon.text("beaconType")} ${beacon.text("url")?.substringAfter(server.url("/").toString())} " +
                it["header"]!!.jsonObject.text("action")
        }
        // Three beacons, each expected once as sent and once as acknowledged.
        val expected = listOf("adBreakBeacon start pod/start", "adBeacon start ad0/imp", "adBeacon start ad1/imp")
            .flatMap { listOf("$it sent", "$it acknowledged") }
        // The lists are compared sorted because beacons of different ads may interleave; the order
        // within each pair is checked next.
        assertEquals(expected.sorted(), beacons.sorted())
        // each beacon is reported sent before it is acknowledged
        expected.chunked(2).forEach { (sent, acknowledged) -> assertTrue(beacons.indexOf(sent) < beacons.indexOf(acknowledged)) }
    }

    @Test
    fun `without callbacks there is no visitor, and an event below a payload's minimum is dropped`() {
        assertNull(EventVisitor.wrapCallbacks(null, null))

        val fired = mutableListOf<Any>()
        // Records the first argument of every call made on the callback.
        val playerCallback = Proxy.newProxyInstance(PlayerCallback::class.java.classLoader, arrayOf(PlayerCallback::class.java)) { _, _, args ->
            fired += args[0]
        } as PlayerCallback
        val forwarder = EventStreamForwarder(playerCallback, null)
        val ad = LinearAd(Duration(15_000L), sec(60), "ad-1", "First")
        val adBreak = AdBreak("midroll", listOf(ad), Duration(15_000L), sec(60), AdBreak.AdBreakType.MIDROLL)
        fun adEvent(index: Int) = EventStreamsModule.Event.AdEvent(SessionEvent.AdEventType.START, attributes, ad, adBreak, index, 0)

        // Index -1 produces no payload.
        adEvent(-1).accept(forwarder)
        assertTrue(fired.isEmpty())
        adEvent(0).accept(forwarder)
        // Index 0 is sent as adSequence 1.
        assertEquals(1L, (fired.single() as AdPayload).fields()["adSequence"].let { (it as Number).toLong() })
    }

    /**
     * Fixed session attributes for the ad events that are built directly.
     */
    private val attributes = object : EventSchema {
        override val startType = StartType.AUTO
        override val clientStreamType = "playback-1"
        override val streamType = StreamKind.VOD
        override val videoId = "video-1"
        override val streamTimer = Duration(60_000L)
        override val streamProviderSessionId = "session-1"
        override val contentPosition = sec(60)
        override val streamPosition = sec(60)
        override val wallClockTime = 1_700_000_000_000L
    }
}
