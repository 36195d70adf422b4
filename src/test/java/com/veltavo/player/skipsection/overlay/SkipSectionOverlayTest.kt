/*
 * Builds the player with only the skip-section overlay. It checks that the overlay shows "Skip
 * intro" while the playhead is inside the playable's intro marker, and that a click seeks to the
 * intro's end and hides it. The MockWebServer serves the clear DASH manifest stretched to 170 s,
 * and BuiltPlayer's playable lambda adds the intro marker. Each seek is confirmed by counting
 * SeekStartEvents before and after it, and a PNG of the whole window is saved under
 * target/screens.
 */
package com.veltavo.player.skipsection.overlay

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.TimedVideoMarker
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress

/**
 * The skip-section overlay on a player built as the app builds it, playing a DASH VOD (170 s)
 * whose playable marks an intro from 5 s to 60 s.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
class SkipSectionOverlayTest {

    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText().replace("PT4S", "PT170S")
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * Intro marker from 5 000 to 60 000 ms; 60 000 is where the skip must land.
     */
    private val player = BuiltPlayer(playable = { it.copy(introMarkers = TimedVideoMarker(5_000, 60_000)) }) {
        StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }

    @After
    fun tearDown() {
        player.close()
        server.shutdown()
    }

    /**
     * Depth-first search for the first SkipSectionOverlayView2 under the given view.
     */
    private fun findOverlay(view: View): SkipSectionOverlayView2? = when (view) {
        is SkipSectionOverlayView2 -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findOverlay(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Counts seek starts first, so the wait ends only on the start this seek caused.
     */
    private fun seek(built: Player, positionMs: Long) {
        val seeks = player.eventsOf<PlayerEvent.SeekStartEvent>().size
        built.seek(PlaybackPosition.ContentPlaybackPosition(positionMs))
        player.idleUntil { player.eventsOf<PlayerEvent.SeekStartEvent>().size > seeks }
    }

    @Test
    fun `skip intro shows while the playhead is in the intro and skips to its end`() {
        val built = player.build(overlays = listOf(SkipSectionOverlayFactory(player.activity, null)))
        player.load()
        // The stopped event must have arrived before the overlay is looked up and the player
        // paused.
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerStoppedEvent>().isNotEmpty() }
        val overlay = findOverlay(player.container)!!
        built.pause()
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerPausedEvent>().isNotEmpty() }

        // Paused, and before any seek, the overlay stays hidden.
        assertEquals(View.GONE, overlay.visibility)

        // A seek into the intro, then playback: the playhead in the intro shows the button.
        seek(built, 20_000)
        built.play()
        // 20 000 ms lies between 5 000 and 60 000, so once playing the overlay must become
        // visible.
        player.idleUntil { overlay.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals("Skip intro", overlay.findViewById<TextView>(R.id.skip_section_text).text.toString())
        val root = player.activity.window.decorView
        // Draws the whole window, overlay included, into an ARGB_8888 bitmap that is saved as
        // skip-section.png.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve("skip-section.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Counted before the click, so only the seek the click triggers ends the wait.
        val seeks = player.eventsOf<PlayerEvent.SeekStartEvent>().size
        overlay.findViewById<View>(R.id.skip_section_button).performClick()
        player.idleUntil { player.eventsOf<PlayerEvent.SeekStartEvent>().size > seeks && overlay.visibility == View.GONE }
        // The skip seeks to the marker's end, 60 000 ms.
        assertEquals(60_000L, player.eventsOf<PlayerEvent.SeekStartEvent>().last().intendedSeekPosition)
        assertEquals(View.GONE, overlay.visibility)
        // The latest visibility event for the "player_skip_section" overlay id reports it hidden.
        assertEquals(false, player.eventsOf<OverlayVisibilityChangeEvent>().last { it.overlayId == "player_skip_section" }.visible)
    }
}
