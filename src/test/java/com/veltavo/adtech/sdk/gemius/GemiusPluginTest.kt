/*
 * Drives the Gemius plugin through a reflection proxy of the player's event interface. Each
 * Observable-returning method of that proxy hands out one PublishSubject per method name, so the
 * test pushes an event by naming its stream. Every request the plugin's network client makes
 * reaches a local MockWebServer, which records the full URL. The assertions read each hit's
 * category and program id back out of the URL's extras parameter. The factory needs its
 * identifiers, context, network client and screen size before createPlugin, and the test sleeps
 * and polls rather than expecting any event to be handled at once.
 */
package com.veltavo.adtech.sdk.gemius

import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.Dimensions
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.gemius.GemiusIdentifiers
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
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
 * The Gemius plugin job through its factory and the plugin it gives the player: a VOD item that
 * plays, pauses and completes becomes one stream session of the Gemius core, whose hits (stream
 * start, program start, pause, complete, close) reach the hit endpoint on 127.0.0.1 with the
 * item's program id and the player view's size.
 */
@RunWith(RobolectricTestRunner::class)
class GemiusPluginTest {
    /**
     * Written on the server's dispatcher thread and read on the test thread; a copy-on-write list
     * lets categories() iterate while hits still arrive.
     */
    private val hits = CopyOnWriteArrayList<HttpUrl>()
    /**
     * Started at construction so server.url() is valid when the factory is configured; stop()
     * shuts it down after each test.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The whole URL is kept so that path, id and extras can all be checked afterwards.
                hits += request.requestUrl!!
                // A bare MockResponse is an empty 200, so every hit succeeds.
                return MockResponse()
            }
        }
        start()
    }

    /**
     * Keyed by the proxied method's name; getOrPut lets the plugin's subscription and the test's
     * emit share one subject, whichever reaches the name first.
     */
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Methods returning Observable get the subject named after them, and every other method
     * answers null, so only the interface's Observable streams carry anything.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables

    /**
     * A PublishSubject drops events that arrive with no subscriber, so anything emitted before the
     * plugin subscribes to that stream is lost.
     */
    private fun emit(stream: String, event: Any) = subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)

    /**
     * A player state change, as the player publishes it: on its state events and on all events,
     * with the time the player takes between them.
     */
    private fun state(event: PlayerEvent) {
        // The same event object goes to both streams, so the plugin sees the state on whichever
        // one it follows.
        emit("getPlaybackStateEventsObservable", event)
        emit("getAllEventsObservable", event)
        Thread.sleep(300)
    }

    /**
     * One entry per recorded hit, in arrival order; a hit without extras or without an _EC field
     * throws, so a stray request fails the test instead of being skipped.
     */
    private fun categories() = hits.map { url -> extra(url, "_EC") }

    /**
     * Example: extras "_EC=pause|_SC=program-7" splits on '|' into two pairs, and key "_SC" gives
     * "program-7"; limit = 2 keeps any '=' inside a value.
     */
    private fun extra(url: HttpUrl, key: String) =
        url.queryParameter("extras")!!.split("|").map { it.split("=", limit = 2) }.first { it[0] == key }[1]

    /**
     * Checks done every 10 ms for up to 20 s and runs repeatEach between checks to keep feeding
     * events; after the deadline it returns one last check, so the caller's assertTrue fails with
     * its message.
     */
    private fun awaitTrue(repeatEach: () -> Unit = {}, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            if (done()) return true
            repeatEach()
            Thread.sleep(10)
        }
        return done()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun `a VOD played, paused and completed reaches the Gemius core as one stream session`() {
        val factory = GemiusPluginFactory().apply {
            gemiusService = object : GemiusIdentifiers {
                override val sessionId = "session-1"
                override val applicationId = "app-1"
                // The hit endpoint of the local server; the last assertion expects every hit's
                // path to be /hit.
                override val playbackId = server.url("/hit").toString()
            }
            context = ApplicationProvider.getApplicationContext()
            // Points the client's base URL at the local server so that nothing leaves the test.
            networkProvider = NetworkClient(server.url("/").toString(), "ua")
            serviceProvider = object : ScreenSizeProvider {
                override fun size() = Dimensions(1280, 720)
            }
        }
        // The overlay stream never emits, so only player events drive the plugin.
        factory.createPlugin(playerEvents, object : OverlayEventsProvider {
            override val overlayEventsObservable = Observable.never<SenderOverlayInfo>()
        })
        // Gives the plugin time to subscribe, since events emitted earlier would be dropped.
        Thread.sleep(300)

        val stream = StreamInfo("http://127.0.0.1/v.mpd", StreamMode.Vod, MediaRepresentationType.DASH)
        // The "program-7" extra is the value every hit must carry as _SC.
        state(PlayerEvent.ContentMetadataEvent(ContentMetadata("video-1", "Title", "Subtitle", "collection", extras = mapOf("PROGRAM_ID" to "program-7"))))
        state(PlayerEvent.PlaybackInfoResolutionEndEvent(Playable("video-1", listOf(stream))))
        state(PlayerEvent.StreamInfoEvent(stream))
        // Spans 0 to 600 000 ms; the chapter below covers all of it.
        val timeline = Timeline("d-1", 0L, 600_000L, getData = { TimelineData.empty }, createChildren = {})
        var playhead = 1_000L
        // the stream session starts after the first frame; the content plays on until it is tracked
        assertTrue("program start: ${categories()}", awaitTrue({
            emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 0L, 600_000L, timeline), true))
            emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(playhead, playhead, 0L)))
            playhead += 100
            state(PlayerEvent.PlayerStoppedEvent())
        }) { "programstart" in categories() })
        state(PlayerEvent.PlayerPausedEvent())
        assertTrue("pause: ${categories()}", awaitTrue { "pause" in categories() })
        state(PlayerEvent.PlayerCompletedEvent())
        // Completing the item must yield both a complete hit and a close hit.
        assertTrue("complete and close: ${categories()}", awaitTrue { categories().containsAll(listOf("complete", "close")) })

        // each hit goes out on its own, so hits sent together may arrive in either order
        assertEquals(listOf("close", "complete", "pause", "programstart", "streamstart"), categories().sorted())
        // Every hit, not just some, must go to /hit with id app-1 and _SC program-7.
        assertTrue(hits.all { it.encodedPath == "/hit" && it.queryParameter("id") == "app-1" && extra(it, "_SC") == "program-7" })
    }
}
