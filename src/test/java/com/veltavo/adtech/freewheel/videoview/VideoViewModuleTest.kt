/*
 * Runs the video view module made by createVideoViewModule inside a CoordinatorFeed, with its
 * network client pointed at a local MockWebServer. feed() queues responses, builds the module and
 * loads a timeline parsed from a session whose video view template takes ct and init query
 * parameters. The tests then play and read either the requests the server received or the
 * BeaconAction outputs. This is done once with VOD beaconing done by the client and once without.
 */
package com.veltavo.adtech.freewheel.videoview

import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.freewheel.videoview.module.BeaconAction
import com.veltavo.adtech.gps.GpsParser
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

/**
 * FreeWheel video view: the module built by createVideoViewModule (as the SDK builds it) fills the
 * session's video view URL template with the content watched at each polling interval, then every
 * five minutes, and sends it when the client does the stream kind's beaconing.
 */
class VideoViewModuleTest {
    /**
     * Started when the test instance is built, so there is one server per test, shut down after
     * it.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    private fun feed(config: SsaiBeaconingConfig): CoordinatorFeed {
        // Twenty OK responses, more than the ten reports the longest test sends.
        repeat(20) { server.enqueue(MockResponse().setResponseCode(200)) }
        val feed = CoordinatorFeed(listOf(createVideoViewModule(config, NetworkModule(object : ApiConfig {
            override val baseUrl = server.url("/").toString()
            override val userAgent: String? = null
        }))))
        // The template uses URI Template query expansion, so {?ct,init} becomes ?ct=…&init=…. The
        // forecast timeline is empty.
        feed.load(GpsParser.parse(
            """{"forecastTimeline":[],"vendorAttributes":{"sessionId":"s1","videoView":["${server.url("/vv")}{?ct,init}"]}}""",
            emptySet()
        ))
        return feed
    }

    @Test
    fun `content watched is reported at the polling intervals and then every five minutes`() {
        val feed = feed(SsaiBeaconingConfig(vodEnabled = true, liveEnabled = false))
        feed.play(0, 610)
        feed.await(feed.outputs, "the ten minutes report acknowledged") {
            // At 600 s, five minutes after the last polling report at 300 s.
            it is BeaconAction.BeaconAcknowledged && it.mediaPosition().seconds == 600.0
        }
        // Drains every request the server got; the sequence stops at the first 100 ms wait that
        // brings none.
        val paths = generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS)?.path }.toList()
        val watched = listOf(0, 3, 10, 30, 60, 120, 180, 240, 300, 300)
        // sent concurrently, so compared in any order
        assertEquals(watched.mapIndexed { i, ct -> "/vv?ct=$ct&init=${if (i == 0) 1 else 0}" }.sorted(), paths.sorted())
    }

    @Test
    fun `with the server doing the beaconing the reports are built but not sent`() {
        // The stream is VOD and VOD beaconing is off, so the client must not send anything.
        val feed = feed(SsaiBeaconingConfig(vodEnabled = false, liveEnabled = true))
        feed.play(0, 40)
        feed.await(feed.outputs, "the 30 s report") { it is BeaconAction.SendBeacon && it.mediaPosition().seconds == 30.0 }
        // Reports are still built as SendBeacon actions, each with dispatch false.
        assertTrue(feed.outputs.values().filterIsInstance<BeaconAction.SendBeacon>().none { it.dispatch })
        // Checks that no request reaches the server within 200 ms.
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))
    }
}
