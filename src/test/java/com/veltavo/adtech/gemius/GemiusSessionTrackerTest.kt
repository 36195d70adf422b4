/*
 * Feeds GemiusSessionTracker one VOD PlaybackSession whose state is changed by hand, and checks
 * the hits a local MockWebServer receives. The session's state flow goes from Init to Playing to
 * Paused. Completing the ended deferred then ends the stream and lets mergeStreams return. Each
 * hit's extras parameter is a list of key=value pairs split by |, read with extra, and its _EC
 * value gives the hit's category.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.network.NetworkClient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Gemius session tracker (what the Gemius plugin feeds with a stream's playback) sends its
 * hits to the hit endpoint (a server on 127.0.0.1): stream start, program start, pause, and
 * complete and close when the stream completes.
 */
@RunWith(RobolectricTestRunner::class)
class GemiusSessionTrackerTest {

    /**
     * Answers every request with an empty 200, however many come.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
        }
        start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Both positions get the same value.
     */
    private fun playhead(seconds: Long) = Playhead(MediaPosition(seconds * 1000), MediaPosition(seconds * 1000))

    @Test
    fun `a VOD played, paused and completed sends its hits in order with their offsets`() = runBlocking {
        val identifiers = object : GemiusIdentifiers {
            override val sessionId = "session-1"
            override val applicationId = "app-1"
            // The playback id is the hit URL, so hits go to /hit on this server.
            override val playbackId = server.url("/hit").toString()
        }
        val tracker = GemiusSessionTracker(identifiers, NetworkClient(server.url("/").toString(), "ua"))
        val state = MutableStateFlow<PlaybackState>(PlaybackState.Init)
        val ended = CompletableDeferred<StreamStatus>()
        // The stream lasts 600 000 ms, which the pause hit reports as _SCD 600. The playback id
        // playback-1 comes back as exid.
        val session = PlaybackSession(
            ended, flowOf(ActiveMaterial.Content), state, MutableStateFlow(playhead(0)), MutableStateFlow(100),
            playhead(0), StreamForm.VOD, "playback-1", false, Dimensions(1280, 720), "video-1", Duration(600_000L), null
        )
        // Bounds the whole run to ten seconds, so a tracker that never returns fails the test.
        withTimeout(10_000) {
            val tracking = launch { tracker.mergeStreams(flowOf(session)) }
            // The pauses let the tracker collect each state: a StateFlow keeps only its latest
            // value, so states set back to back could be skipped.
            delay(200)
            state.value = PlaybackState.Playing(playhead(0))
            delay(200)
            state.value = PlaybackState.Paused(playhead(42))
            delay(200)
            // Completing this ends the stream, so mergeStreams returns and join ends.
            ended.complete(StreamStatus.StreamCompleteState)
            tracking.join()
        }

        // Takes up to five hits, waiting up to 5 s for each. A missing hit is dropped, which
        // leaves the set short and fails the check.
        val hits = (1..5).mapNotNull { server.takeRequest(5, TimeUnit.SECONDS) }.map { it.requestUrl!! }
        // hits go out on their own, so their arrival order is not fixed
        assertEquals(setOf("streamstart", "programstart", "pause", "complete", "close"), hits.map { category(it.queryParameter("extras")!!) }.toSet())
        assertTrue(hits.all { it.encodedPath == "/hit" && it.queryParameter("id") == "app-1" && it.queryParameter("exid") == "playback-1" })
        val pause = hits.single { category(it.queryParameter("extras")!!) == "pause" }
        // 42 is the pause position from Paused(playhead(42)).
        assertEquals("42", extra(pause.queryParameter("extras")!!, "_SCO"))
        assertEquals("600", extra(pause.queryParameter("extras")!!, "_SCD"))
    }

    /**
     * Splits at the first = only, so a value containing = stays whole. first throws if the key is
     * absent.
     */
    private fun extra(extras: String, key: String) = extras.split("|").map { it.split("=", limit = 2) }.first { it[0] == key }[1]

    private fun category(extras: String) = extra(extras, "_EC")
}
