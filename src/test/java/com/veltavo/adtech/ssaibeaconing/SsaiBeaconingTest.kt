/*
 * Builds a `CoordinatorFeed` around the SSAI beaconing module from `createModule` and a
 * `NetworkModule` pointed at a `MockWebServer`. The tests load a timeline that `GpsParser` builds
 * from inline JSON, play over playhead ranges in seconds, and check both the paths the server
 * received and the acknowledgements on the feed's outputs. Every tracker path names its ad or pod
 * and its event, so the server's record maps one-to-one onto beacons. Paths containing "broken"
 * are answered 500, which lets the last test see a rejection.
 */
package com.veltavo.adtech.ssaibeaconing

import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.models.PlaybackTimeline
import com.veltavo.adtech.gps.GpsParser
import com.veltavo.adtech.ssaibeaconing.module.BeaconAcknowledgement
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Client-side SSAI beacons: the module built by createModule (as the SDK builds it) sends each ad's
 * impression, quartile and complete trackers and the pod's start and end trackers when the
 * coordinator's playhead reaches them, to the URLs of the GPS response.
 */
class SsaiBeaconingTest {
    /**
     * Appended from the server's threads; read by the test after waiting on the feed.
     */
    private val received = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request.path!!
                return MockResponse().setResponseCode(if (request.path!!.contains("broken")) 500 else 204)
            }
        }
        start()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * A server URL as a quoted JSON string, for splicing into the response text.
     */
    private fun url(path: String) = "\"${server.url(path)}\""

    /**
     * A 15 s ad with one tracker per event. For ad1 starting at 60 s: impression at 60, first
     * quartile at 63.75, midpoint at 67.5, third quartile at 71.25, complete at 75. Ad2 repeats
     * this from 75 to 90.
     */
    private fun ad(id: String) = """{"id":"$id","duration":15,"events":{"impressions":[${url("/$id/imp")}],
        "firstquartiles":[${url("/$id/q1")}],"midpoints":[${url("/$id/mid")}],"thirdquartiles":[${url("/$id/q3")}],
        "completes":[${url("/$id/complete")}]}}"""

    /** A forecast entry of the response's break: its start or completion at [time] seconds. */
    private fun pod(event: String, time: Int, sequence: Int) = """{"time":{"trigger":$time,"intent":$time},"fireTime":$time,
        "metadata":{"type":"adBreak","event":"$event","adBreakIndex":0,"sequenceNumber":$sequence}}"""

    /** A GPS response with a midroll of two 15 s ads at 60 s, as the compat plugin parses it. */
    private fun timeline(): PlaybackTimeline = GpsParser.parse(
        """{"forecastTimeline":[${pod("start", 60, 0)},${pod("complete", 90, 1)}],"vendorAttributes":{"sessionId":"session-1","breaks":[{"id":"b1","duration":30,
        "timeOffset":60,"position":"mid","events":{"impressions":[${url("/pod/start")}],"complete":[${url("/pod/end")}]},
        "ads":[${ad("ad1")},${ad("ad2")}]}]}}""",
        emptySet()
    )

    /**
     * The feed holds only the beaconing module. Its network module targets the server root with no
     * user agent.
     */
    private fun feed(config: SsaiBeaconingConfig) = CoordinatorFeed(
        listOf(createModule(config, NetworkModule(object : ApiConfig {
            override val baseUrl = server.url("/").toString()
            override val userAgent: String? = null
        })))
    )

    @Test
    fun `a played midroll sends the pod and ad trackers at their times`() {
        val feed = feed(SsaiBeaconingConfig(vodEnabled = true, liveEnabled = false))
        feed.load(timeline())
        // The range 0 to 65 s passes the pod start and ad1's impression (60 s) and first quartile
        // (63.75 s), but not its midpoint at 67.5 s.
        feed.play(0, 65)
        // the pod start and the first ad's impression and first quartile (63.75 s) are due by 65 s
        // The trackers due together go out in parallel: each one's acknowledgement is awaited.
        listOf("/ad1/imp", "/ad1/q1").forEach { path ->
            feed.await(feed.outputs, "$path acknowledged") {
                it is BeaconAcknowledgement.LinearAdBeaconAcknowledged && it.beacon.url.value.endsWith(path)
            }
        }
        feed.await(feed.outputs, "pod start acknowledged") {
            it is BeaconAcknowledgement.LinearAdBreakBeaconAcknowledged && it.beacon.url.value.endsWith("/pod/start")
        }
        // Compared as a set because parallel requests arrive in no fixed order.
        assertEquals(setOf("/pod/start", "/ad1/imp", "/ad1/q1"), received.toSet())

        // The range 65 to 95 s covers ad1's remaining trackers up to 75 s, all of ad2's from 75 to
        // 90 s, and the pod end at 90 s.
        feed.play(65, 95)
        feed.await(feed.outputs, "pod end acknowledged") {
            it is BeaconAcknowledgement.LinearAdBreakBeaconAcknowledged && it.beacon.url.value.endsWith("/pod/end")
        }
        val expected = listOf("imp", "q1", "mid", "q3", "complete").flatMap { listOf("/ad1/$it", "/ad2/$it") } +
            listOf("/pod/start", "/pod/end")
        // The pause lets stray requests arrive. The sorted comparison then checks that each of the
        // 12 paths was hit exactly once.
        Thread.sleep(200)
        assertEquals(expected.sorted(), received.sorted())
    }

    @Test
    fun `beaconing not taken over for the stream kind sends nothing`() {
        // This timeline is beaconed under the VOD switch, as the first test shows, so enabling
        // only live leaves it untaken.
        val feed = feed(SsaiBeaconingConfig(vodEnabled = false, liveEnabled = true))
        feed.load(timeline())
        feed.play(0, 95)
        feed.exit(95)
        feed.await(feed.events, "stop") { it.name == "playback-stopped" }
        // `takeRequest` returns null after 300 ms with no request, so no beacon went out even
        // after the stop event.
        assertTrue(server.takeRequest(300, TimeUnit.MILLISECONDS) == null)
    }

    @Test
    fun `a refused beacon is reported as rejected, not acknowledged`() {
        val feed = feed(SsaiBeaconingConfig(vodEnabled = true, liveEnabled = true))
        // Every ad's impression list is replaced with the /broken URL. The timeline is rebuilt
        // from the changed break so the timeline and `adBreaks` agree, while the session id and
        // chapters are kept.
        val broken = timeline().let { t ->
            val adBreak = t.adBreaks.single()
            val ads = adBreak.ads.map { it.copy(targeting = it.targeting.copy(impressions = listOf(server.url("/broken").toString()))) }
            PlaybackTimeline(
                com.veltavo.adtech.core.models.timeline.buildTimeline(listOf(adBreak.copy(ads = ads))),
                t.sessionId, listOf(adBreak.copy(ads = ads)), t.chapters
            )
        }
        feed.load(broken)
        // The range 0 to 62 s reaches ad1's impression at 60 s, the first beacon the server
        // refuses.
        feed.play(0, 62)
        val rejected = feed.await(feed.outputs, "rejection") { it is BeaconAcknowledgement.BeaconRejected }
        assertEquals(500, (rejected as BeaconAcknowledgement.BeaconRejected).beaconResult.responseCode)
        // The refused URL must never also appear as acknowledged on any output.
        assertTrue(feed.outputs.values().none {
            it is BeaconAcknowledgement.LinearAdBeaconAcknowledged && it.beacon.url.value.endsWith("/broken")
        })
    }
}
