/*
 * Tests the controls view from PlayerControlsOverlayFactory on a player built through BuiltPlayer,
 * with the manifest and, optionally, an SSAI payload served locally. buildAndPlay sets the
 * timeline flag and builds the player with the controls overlay first and any extra overlays
 * after. It then loads, waits for playback (and, with ads, for a timeline holding an ad break) and
 * finds the controls view in the container. Tests read the text and visibility of its child views,
 * press its buttons with performClick and wait on the player's recorded events. tearDown clears
 * the global flag so it cannot leak into other tests.
 */
package com.veltavo.player.ui.overlay.playercontrols

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.ScrubActionEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.FeatureConfigKeys
import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.container.ContainerControlCallbacks
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.player.ui.common.overlay.OverlayPolicy
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.messaging.OverlayMessageListener
import com.veltavo.player.ui.common.ui.AdAwareTimeBar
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress

/**
 * The player controls overlay on a player built as the app builds it, playing a DASH VOD (170 s)
 * whose SSAI info places two ad breaks (0-20 s and 80-110 s; 120 s of content).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp")
class PlayerControlsOverlayTest {

    /**
     * The test manifest's ISO 8601 duration is raised from 4 s to 170 s, so the stream is long
     * enough for the ad breaks and the shown durations.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText().replace("PT4S", "PT170S")
    private val ssaiInfo = javaClass.getResource("/com/ralranex/beam/ssai-info.json")!!.readText()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private var withAds = true
    /**
     * The lambda reads withAds only when the stream is asked for, so tests set withAds before
     * buildAndPlay; with it false the StreamInfo gets no timeline payload.
     */
    private val player = BuiltPlayer {
        StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH, timelinePayload = ssaiInfo.takeIf { withAds })
    }
    private var dismissed = 0
    /**
     * Auto-hide after 8000 ms; the back listener only counts presses, so the last test can check
     * it ran once.
     */
    private val config = PlayerControlsOverlayConfig(autoHideOverlayTimeoutMs = 8000, backButtonClickListener = { dismissed++ })

    @After
    fun tearDown() {
        // The flag is a global in PlayerConfig, so it is reset here to keep one test's value from
        // reaching the next.
        PlayerConfig.FeatureFlags.skipVodTimeline = false
        player.close()
        server.shutdown()
    }

    private fun buildAndPlay(others: List<OverlayFactory> = emptyList()): PlayerControlsView {
        // As with the ad-tech timeline: the manifest's own (break-less) timeline of a VOD is not
        // published over the timeline manager's.
        PlayerConfig.FeatureFlags.skipVodTimeline = withAds
        // The feature config turns on the multiplatform timeline manager, whose timeline carries
        // the ad breaks the time bar draws.
        player.build(
            PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.MULTIPLATFORM_TIMELINE_MANAGER, "true"))).build(),
            overlays = listOf(PlayerControlsOverlayFactory(player.container, config)) + others
        )
        player.load()
        // Without ads only a stopped event is awaited; with ads a TimelineUpdatedEvent with an
        // AdBreak child is required as well, so markers can be drawn.
        player.idleUntil {
            (!withAds || player.eventsOf<TimelineUpdatedEvent>().any { it.timeline.children.any { c -> c is AdBreak } }) &&
                player.eventsOf<PlayerEvent.PlayerStoppedEvent>().isNotEmpty()
        }
        // The non-null assertion fails the test if no PlayerControlsView was attached under the
        // container.
        return findControls(player.container)!!
    }

    /**
     * Depth-first search that returns the first PlayerControlsView found, or null when the tree
     * holds none.
     */
    private fun findControls(view: View): PlayerControlsView? = when (view) {
        is PlayerControlsView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findControls(view.getChildAt(it)) }
        else -> null
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Draws the window's decor view into an ARGB_8888 bitmap of its size and saves it under
     * target/screens. Native graphics mode makes the drawing real pixels, and since PNG is
     * lossless the quality argument of 100 has no effect.
     */
    private fun writePng(name: String) {
        val root = player.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").apply { mkdirs() }.resolve(name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun `the controls show the content and its times, pause and play it, and hide while it plays`() {
        withAds = false
        val controls = buildAndPlay()

        assertEquals(View.VISIBLE, controls.visibility)
        assertEquals("Title", controls.text(R.id.textview_player_controls_title))
        assertEquals("Subtitle", controls.text(R.id.textview_player_controls_subtitle))
        // Without the timeline payload no ad time is removed, so 170 s shows as 02:50 in minutes
        // and seconds.
        player.idleUntil { controls.text(R.id.textview_player_controls_content_duration) == "02:50" }
        assertEquals("02:50", controls.text(R.id.textview_player_controls_content_duration))
        assertTrue(controls.shown(R.id.button_player_controls_pause))

        controls.findViewById<View>(R.id.button_player_controls_pause).performClick()
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerPausedEvent>().isNotEmpty() && controls.shown(R.id.button_player_controls_play) }
        assertTrue(controls.shown(R.id.button_player_controls_play))
        assertTrue(!controls.shown(R.id.button_player_controls_pause))

        // Counts stopped events before pressing play, so the wait below needs a new one after
        // resuming rather than the one from loading.
        val readyBefore = player.eventsOf<PlayerEvent.PlayerStoppedEvent>().size
        controls.findViewById<View>(R.id.button_player_controls_play).performClick()
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerStoppedEvent>().size > readyBefore && controls.shown(R.id.button_player_controls_pause) }
        assertTrue(controls.shown(R.id.button_player_controls_pause))

        // Auto-hide: the overlay goes away once playback has run for the configured time.
        val giveUp = System.currentTimeMillis() + 20_000
        // A single idleUntil call may give up before the 8000 ms timeout is reached, so it is
        // repeated until the controls are gone or 20 s of real time have passed.
        while (controls.visibility != View.GONE && System.currentTimeMillis() < giveUp) player.idleUntil { controls.visibility == View.GONE }
        assertEquals(View.GONE, controls.visibility)
    }

    @Test
    fun `the time bar marks the ad breaks at their content times and the duration leaves the ads out`() {
        val controls = buildAndPlay()

        // Worked through: 170 s minus the 20 s and 30 s breaks leaves 120 s, shown as 02:00.
        player.idleUntil { controls.text(R.id.textview_player_controls_content_duration) == "02:00" }
        assertEquals("02:00", controls.text(R.id.textview_player_controls_content_duration))
        writePng("player-controls.png")
        // The two breaks (content times 0 and 60 s of 120 s) are drawn as markers.
        val timeBar = controls.findViewById<AdAwareTimeBar>(R.id.player_controls_timebar)
        player.idleUntil { timeBar.adMarkerRectsInTimeBar?.size == 2 }
        val markers = timeBar.adMarkerRectsInTimeBar!!
        assertEquals(2, markers.size)
        // The second break starts at content time 80 − 20 = 60 s of 120 s, so its marker's centre
        // sits at half the bar width, within 5 % of the width.
        assertEquals(timeBar.width / 2.0, (markers[1].left + markers[1].right) / 2.0, timeBar.width * 0.05)
        // The first break is at content time 0, so its marker must end within the first tenth of
        // the bar.
        assertTrue(markers[0].right < timeBar.width / 10)
    }

    @Test
    fun `skip buttons seek a skip length, fast-forward steps up its speed and a skip press cancels it, back calls the listener`() {
        withAds = false
        val controls = buildAndPlay()
        player.idleUntil { controls.shown(R.id.button_player_controls_skip_forward) }
        val seeksBefore = player.eventsOf<PlayerEvent.SeekStartEvent>().size

        controls.findViewById<View>(R.id.button_player_controls_skip_forward).performClick()
        player.idleUntil { player.eventsOf<PlayerEvent.SeekStartEvent>().size > seeksBefore }
        val seek = player.eventsOf<PlayerEvent.SeekStartEvent>().last()
        // The seek target minus the playhead at seek start must be about one 10 s skip; the range
        // of 9 000 to 10 500 ms gives some slack either side.
        assertTrue("$seek", seek.intendedSeekPosition - seek.currentPlayheadData.streamPlayheadMs in 9_000L..10_500L)

        controls.findViewById<View>(R.id.button_player_controls_fast_forward).performClick()
        // Each fast-forward press steps the shown multiplier up: the first press shows x2, the
        // second x4.
        player.idleUntil { controls.text(R.id.textview_player_controls_fast_forward_multiplier) == "x2" }
        controls.findViewById<View>(R.id.button_player_controls_fast_forward).performClick()
        player.idleUntil { controls.text(R.id.textview_player_controls_fast_forward_multiplier) == "x4" }
        assertEquals("x4", controls.text(R.id.textview_player_controls_fast_forward_multiplier))
        // The scrub runs: its positions reach the controls as scrub actions.
        player.idleUntil { player.eventsOf<ScrubActionEvent>().isNotEmpty() }
        assertTrue(player.eventsOf<ScrubActionEvent>().isNotEmpty())

        controls.findViewById<View>(R.id.button_player_controls_skip_forward).performClick()
        player.idleUntil { player.eventsOf<PlayerEvent.PlayerPausedEvent>().isNotEmpty() }
        // A skip press during fast-forward clears the multiplier text and leaves the player
        // paused, as the paused event shows.
        assertEquals("", controls.text(R.id.textview_player_controls_fast_forward_multiplier))
        assertTrue(player.eventsOf<PlayerEvent.PlayerPausedEvent>().isNotEmpty())

        controls.findViewById<View>(R.id.button_player_controls_dismiss).performClick()
        // The dismiss click reaches backButtonClickListener without any idling, so the count is
        // already 1.
        assertEquals(1, dismissed)
    }

    @Test
    fun `an overlay withholding play leaves the pause button, one withholding pause takes it away`() {
        withAds = false
        // Assigned by each createOverlay, so it holds the last-created overlay's callbacks; they
        // are used to show or hide either overlay.
        lateinit var callbacks: PlaybackCallbacks
        fun withholding(overlayId: String, api: PlaybackApi, rank: Int) = object : OverlayFactory {
            override fun createOverlay(
                playerEvents: PlayerEventObservables,
                overlayDispatcher: OverlayEventMapper,
                playerCallbacks: PlaybackCallbacks,
                containerControlCallbacks: ContainerControlCallbacks,
                messageDispatcher: OverlayMessageListener
            ) = object : Overlay {
                override val view: ViewGroup = FrameLayout(player.activity)
                override val id = overlayId
                override val priority = rank
                override val playbackState = object : OverlayPolicy {
                    // Each withholding overlay lists only the controls overlay, so it can be shown
                    // next to the controls.
                    override val canBeVisibleWith = setOf(config.id)
                    override val prohibitedPlaybackApis = setOf(api)
                    override val priority = rank
                }
                override fun release() = Unit
            }.also { callbacks = playerCallbacks }
        }
        // "no-play" ranks 1 and "no-pause" 2; both follow the controls overlay in the list.
        val controls = buildAndPlay(listOf(withholding("no-play", PlaybackApi.PLAY, 1), withholding("no-pause", PlaybackApi.PAUSE, 2)))
        assertTrue(player.idleUntil { controls.shown(R.id.button_player_controls_pause) })

        callbacks.requestOverlayVisibility("no-play", true)
        // Gives the pause button up to 1 000 ms to disappear; it is expected to stay, which the
        // next assertion checks.
        player.idleUntil(1_000) { !controls.shown(R.id.button_player_controls_pause) }
        assertTrue(controls.shown(R.id.button_player_controls_pause))
        callbacks.requestOverlayVisibility("no-play", false)
        // "no-play" is hidden first, so only PAUSE is withheld when the pause button is checked.
        callbacks.requestOverlayVisibility("no-pause", true)
        assertTrue(player.idleUntil { !controls.shown(R.id.button_player_controls_pause) })
    }
}
