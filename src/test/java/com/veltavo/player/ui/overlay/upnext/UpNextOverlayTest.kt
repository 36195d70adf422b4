/*
 * Plays a 170 s DASH VOD from a local MockWebServer with the up next overlay and a fixed
 * next-content provider. It checks the card's text, the countdown, and the switch to the next
 * item. playFrom builds and loads the player, pauses it, seeks near the end, and resumes. It waits
 * until the overlay reports visible and returns the card view. A plugin draws the screen when that
 * visibility event arrives. Animator duration scale is forced to 1 before each test and restored
 * after, so the countdown animator takes real time.
 */
package com.veltavo.player.ui.overlay.upnext

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.R
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.playnext.NextContentProvider
import com.veltavo.player.ui.common.events.OverlayVisibilityChangeEvent
import io.reactivex.Single
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The up next overlay on a player built as the app builds it, playing a DASH VOD of 170 s whose next
 * item the app's provider gives.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
class UpNextOverlayTest {

    /**
     * The manifest's "PT4S" becomes "PT170S", giving a 170 s stream. Seeking to 163 000 then lands
     * 7 s before the end.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText().replace("PT4S", "PT170S")
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * The screen is set only by screenTaker. It stays null if the up next card was never reported
     * visible.
     */
    private var screen: Bitmap? = null

    /** Draws the screen at the moment the player shows the up next card. */
    private val screenTaker = object : PlayerPluginFactory {
        // The callback reads player, which is declared later. That works only because the event
        // arrives after the property has been set.
        override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
            playerEvents.uiEventObservable.filter { it == OverlayVisibilityChangeEvent("player_up_next", true) }.subscribe {
                val root = player.activity.window.decorView
                // The decor view is measured and laid out at its current size before drawing. This
                // way the bitmap shows the layout at the moment the card became visible.
                root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, root.width, root.height)
                screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            }
            return object : PlayerPlugin {
                override val pluginName = "screen"
            }
        }
    }
    private val player: BuiltPlayer = BuiltPlayer(plugins = listOf(screenTaker)) {
        StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }
    /**
     * Each content id the provider is asked about is recorded. The test expects exactly one
     * request, for content-1.
     */
    private val asked = CopyOnWriteArrayList<String>()
    private val provider = object : NextContentProvider {
        override fun fetchNextContent(currentContentId: String): Single<ContentMetadata> {
            asked += currentContentId
            // The next item always has the same metadata. Season 1 and episode 2 produce the "S1
            // E2" text checked below.
            return Single.just(ContentMetadata("content-2", "The Harbour", "Coastal Kitchens", "collection", seasonNumber = 1, episodeNumber = 2))
        }
    }

    // Robolectric runs animators at once unless their durations are scaled as on a device; the
    // countdown is an animator.
    private val durationScale = ValueAnimator.getDurationScale()

    @Before
    fun scaleAnimators() = setDurationScale(1f)

    private fun setDurationScale(scale: Float) {
        // setDurationScale is not public API, so it is called through reflection. It takes a
        // primitive float and is static, hence the null receiver.
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, scale)
    }

    @After
    fun tearDown() {
        // Restores the scale read when the test class was set up, so other tests keep
        // Robolectric's default.
        setDurationScale(durationScale)
        player.close()
        server.shutdown()
    }

    private fun findOverlay(view: View): UpNextView? = when (view) {
        is UpNextView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findOverlay(view.getChildAt(it)) }
        else -> null
    }

    private fun visibility() =
        player.eventsOf<OverlayVisibilityChangeEvent>().filter { it.overlayId == "player_up_next" }.map { it.visible }

    /** Plays content-1 from [positionMs]; the up next card, once it shows. */
    private fun playFrom(positionMs: Long): UpNextView {
        // Only the up next overlay is added. The provider given here is what the overlay asks for
        // the next item.
        val built: Player = player.build(overlays = listOf(UpNextOverlayFactory(player.activity, null, provider)))
        player.load()
        // The player is paused after its first stop and before the seek, and the test waits for
        // the paused event first.
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerStoppedEvent>().isNotEmpty() }
        built.pause()
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerPausedEvent>().isNotEmpty() }
        // SeekStartEvent is counted before the seek, so the wait below only accepts a new one.
        val seeks = player.eventsOf<PlayerEvent.SeekStartEvent>().size
        built.seek(PlaybackPosition.ContentPlaybackPosition(positionMs))
        player.idleUntil { player.eventsOf<PlayerEvent.SeekStartEvent>().size > seeks }
        built.play()
        // Playback resumes from the seek position. The card must report visible within idleUntil's
        // limit.
        assertTrue(player.idleUntil { visibility().contains(true) })
        return findOverlay(player.container)!!
    }

    private fun nextLoaded() = player.eventsOf<PlayerEvent.ContentMetadataEvent>().any { it.contentMetadata.id == "content-2" }

    @Test
    fun `near the end up next shows the next item, counts down and plays it`() {
        // 163 000 ms is 7 s before the 170 s end.
        val card = playFrom(163_000)
        assertEquals(listOf("content-1"), asked)
        assertEquals("The Harbour", card.findViewById<TextView>(R.id.up_next_title).text.toString())
        assertEquals("S1 E2", card.findViewById<TextView>(R.id.up_next_episode_info).text.toString())
        // screen!! fails if the plugin did not draw. The bitmap is saved for inspection only.
        File("target/screens").apply { mkdirs() }.resolve("up-next.png").outputStream().use { screen!!.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // When the countdown ends, content-2's metadata is loaded, and the card's last reported
        // visibility is false.
        assertTrue(player.idleUntil { nextLoaded() })
        assertEquals(false, visibility().last())
    }
}
