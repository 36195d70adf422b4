/*
 * Runs the server-side ad overlay on a BuiltPlayer that plays a DASH manifest served from a local
 * MockWebServer. A plugin factory captures the player's event hub and records overlay events. With
 * the hub, the test publishes ActiveRangeChangeEvent and PlaybackProgressEvent directly, the way
 * the timeline would. Each test builds and loads the player, waits for its first stopped event,
 * finds the overlay view in the container, enters an ad range, and then polls the views with
 * idleUntil. It checks the countdown, the ad label, the learn-more button, the intents and events
 * it sends, and how visibility changes on leaving the break.
 */
package com.veltavo.player.ui.overlay.serversidead

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.R
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.events.EventBus
import com.veltavo.player.overlay.serversidead.common.events.ObstructingViewsEvent
import com.veltavo.player.overlay.serversidead.common.events.ServerSideAdEvent
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The server-side ad overlay on a player built as the app builds it, playing a DASH VOD; the ad
 * ranges reach it as the timeline manager sends them, through the player's event hub.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
class ServerSideAdOverlayTest {

    /**
     * The manifest's "PT4S" duration becomes "PT170S". That makes the stream 170 s long, enough
     * for the 30 s preroll plus the chapter from 30 s lasting 140 s.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText().replace("PT4S", "PT170S")
    /**
     * The server answers only the manifest path. Any other request gets 404.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        // Port 0 binds any free port on loopback. server.url() below builds URLs with that port.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private var hub: EventBus? = null
    /**
     * A copy-on-write list lets the subscription append while the test's any() checks iterate over
     * it.
     */
    private val overlayEvents = CopyOnWriteArrayList<SenderOverlayInfo>()
    /**
     * This plugin does nothing but capture. The cast to EventBus gives the test a way to publish
     * events into the player. overlayEvents records what overlays send.
     */
    private val hubTaker = object : PlayerPluginFactory {
        override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
            hub = playerEvents as EventBus
            overlayEvents.overlayEventsObservable.subscribe { this@ServerSideAdOverlayTest.overlayEvents += it }
            return object : PlayerPlugin {
                override val pluginName = "hub"
            }
        }
    }
    private val player = BuiltPlayer(plugins = listOf(hubTaker)) {
        // The stream mode is read from the loaded ContentMetadata. start(StreamMode.Channel)
        // therefore yields a live stream with the same manifest.
        StreamInfo(server.url("/vod/clear.mpd").toString(), it.initialStreamMode, MediaRepresentationType.DASH)
    }

    /** A preroll of two ads, 0 to 30 s; the first has a click-through page. */
    private val preroll = AdBreak("preroll", 0L, 30_000L, null, { null }) {
        // The arguments are id, start, duration and index. ad-1 runs 0–15 s, and only it has a
        // click-through URL.
        linearAd("ad-1", 0L, 15_000L, 0) { LinearAdData(clickThroughUrl = "https://127.0.0.1/landing?ad=1") }
        linearAd("ad-2", 15_000L, 15_000L, 1) { LinearAdData() }
    }

    @After
    fun tearDown() {
        player.close()
        server.shutdown()
    }

    /**
     * A depth-first search through the view tree for the first ServerSideAdOverlayView. It returns
     * null if there is none.
     */
    private fun findOverlay(view: View): ServerSideAdOverlayView? = when (view) {
        is ServerSideAdOverlayView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findOverlay(view.getChildAt(it)) }
        else -> null
    }

    private fun start(mode: StreamMode = StreamMode.Vod): ServerSideAdOverlayView {
        // The player is built with only the ad overlay and loaded with the given mode, with the
        // second load flag set to true.
        player.build(overlays = listOf(ServerSideAdFactory(player.activity, null)))
            .load(ContentMetadata("content-1", "Title", "Subtitle", "collection", initialStreamMode = mode), true)
        // Ranges are entered only after the player has reported a stop. The !! on the next line
        // fails the test if the overlay never joined the container.
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerStoppedEvent>().isNotEmpty() }
        return findOverlay(player.container)!!
    }

    /**
     * Simulates the timeline entering a range by publishing straight onto the captured hub. hub is
     * null until the player has created its plugins.
     */
    private fun enter(range: Range) = hub!!.publishEvent(ActiveRangeChangeEvent(range, true))

    /**
     * The history of visible flags this overlay has reported, oldest first. lastOrNull() is its
     * current state.
     */
    private fun visibility(): List<Boolean> =
        player.eventsOf<OverlayVisibilityChangeEvent>().filter { it.overlayId == "server_side_ad_overlay" }.map { it.visible }

    private fun ServerSideAdOverlayView.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun `an ad shows the countdown and the ad label, and learn more opens the click-through page`() {
        val overlay = start()
        enter(preroll.children[0])
        // idleUntil returns whether the condition became true, so a timeout fails the assertTrue
        // instead of passing silently.
        assertTrue(player.idleUntil {
            overlay.visibility == View.VISIBLE && overlay.text(R.id.ssai_ad_countdown).text.isNotEmpty() &&
                overlay.text(R.id.ssai_learn_more).visibility == View.VISIBLE
        })
        // The countdown runs to the end of the break, not of the single ad.
        val left = overlay.text(R.id.ssai_ad_countdown).text.toString()
        // The countdown runs to the end of the 30 s break, not to ad-1's 15 s end. Depending on
        // how far playback has moved, it reads 00:30 or anything from 00:10 to 00:29.
        assertTrue(left, Regex("00:(30|[12]\\d)").matches(left))
        assertEquals("Ad", overlay.text(R.id.ssai_ad_label).text.toString())
        assertEquals(View.VISIBLE, overlay.text(R.id.ssai_ad_label).visibility)
        // The overlay has sent an ObstructingViewsEvent on the overlay-event stream by the time it
        // is showing.
        assertTrue(overlayEvents.any { it is ObstructingViewsEvent })
        val root = player.activity.window.decorView
        // The whole window is drawn into a bitmap and saved under target/screens as a visual
        // record. Nothing is asserted on it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("server-side-ad.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Clicking learn more starts an ACTION_VIEW activity for the current ad's click-through
        // URL. A ServerSideAdEvent then follows on the overlay-event stream.
        overlay.text(R.id.ssai_learn_more).performClick()
        val opened = shadowOf(player.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://127.0.0.1/landing?ad=1", opened.dataString)
        assertTrue(player.idleUntil { overlayEvents.any { it is ServerSideAdEvent } })
    }

    @Test
    fun `an ad without a click-through page hides learn more, leaving the break hides the overlay, live shows no countdown`() {
        // A Channel stream with ad-2, which has no click-through page. Learn more is hidden, and
        // in this live mode the countdown is hidden too, while the ad label still shows.
        val overlay = start(StreamMode.Channel)
        enter(preroll.children[1])
        assertTrue(player.idleUntil { overlay.visibility == View.VISIBLE && visibility().lastOrNull() == true })
        assertEquals(View.GONE, overlay.text(R.id.ssai_learn_more).visibility)
        assertEquals(View.GONE, overlay.text(R.id.ssai_ad_countdown).visibility)
        assertEquals(View.VISIBLE, overlay.text(R.id.ssai_ad_label).visibility)

        // Entering a content chapter that starts at 30 s (30 000 + 140 000 = 170 000, the stream's
        // end) hides the overlay and reports a false visibility.
        enter(Chapter("content", 30_000L, 140_000L, null))
        assertTrue(player.idleUntil { overlay.visibility == View.GONE && visibility().lastOrNull() == false })
    }

    @Test
    fun `with the playhead past the break's end the countdown shows no time left`() {
        val overlay = start()
        // The playhead is set to 45 000 before ad-2 is entered. That is 15 s past the 30 000 break
        // end, so the remaining time is clamped to 00:00 instead of going negative.
        hub!!.publishEvent(PlaybackProgressEvent(PlayheadData(45_000L, 15_000L, 0L)))
        enter(preroll.children[1])
        assertTrue(player.idleUntil { overlay.visibility == View.VISIBLE && overlay.text(R.id.ssai_ad_countdown).text.isNotEmpty() })
        assertEquals("00:00", overlay.text(R.id.ssai_ad_countdown).text.toString())
    }
}
