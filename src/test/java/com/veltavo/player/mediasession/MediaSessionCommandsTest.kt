/*
 * Drives the built player's media session through a real Media3 MediaController and checks what
 * the player does with pause, play and seek. A MockWebServer on loopback serves a 170 s copy of
 * the clear DASH manifest. The stream lambda attaches the SSAI info as timeline payload only when
 * withAds is set. controller() finds the session through the "playerSession" Koin scope, reads
 * MediaSessionCallback's private mediaSession field by reflection and connects a controller to its
 * token. Global flags a test sets are reset in tearDown before the player and server close.
 */
package com.veltavo.player.mediasession

import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.config.PlayerConfig
import com.veltavo.player.exoplayer.SeekRequestRelay
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.FeatureConfigKeys
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The media session the built player opens on load takes a controller's pause, play and seek: the
 * player acts on them and publishes them as playback commands.
 */
@RunWith(RobolectricTestRunner::class)
class MediaSessionCommandsTest {

    /**
     * Every "PT4S" becomes "PT170S", giving the 170 s stream in which a 60 000 ms seek fits.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText().replace("PT4S", "PT170S")
    private val ssaiInfo = javaClass.getResource("/com/ralranex/beam/ssai-info.json")!!.readText()
    /**
     * The stream lambda reads this when it runs, so a test sets it before building and loading.
     */
    private var withAds = false
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        // Port 0 lets the system pick a free port; server.url() then builds URLs with it.
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private val player = BuiltPlayer {
        StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH, timelinePayload = ssaiInfo.takeIf { withAds })
    }

    @After
    fun tearDown() {
        // Both flags are global, so they are put back even when a test failed midway.
        PlayerConfig.FeatureFlags.skipVodTimeline = false
        PlayerConfig.featureFlags.setAdTechEnabled(false)
        player.close()
        server.shutdown()
    }

    /** A system controller of the session the player opened on load. */
    private fun controller(): Pair<MediaSession, MediaController> {
        val callback = PlayerKoin.koin!!.getScope("playerSession").get<MediaSessionCallback>()
        val session = MediaSessionCallback::class.java.getDeclaredField("mediaSession")
            .apply { isAccessible = true }.get(callback) as MediaSession
        // buildAsync completes only as the looper runs, so the test idles until the future is done
        // before calling get().
        val future = MediaController.Builder(player.activity, session.token).buildAsync()
        player.idleUntil { future.isDone }
        return session to future.get()
    }

    @Test
    fun `a system controller's pause and play reach the player as commands`() {
        player.build()
        player.load()
        // The session is opened on load; waiting for the duration event means the media is
        // prepared before a controller connects.
        player.idleUntil { player.eventsOf<ContentDurationUpdatedEvent>().isNotEmpty() }
        val (session, controller) = controller()
        controller.pause()
        // The pause has reached the player once it comes back as a PlaybackCommand, so
        // playWhenReady can be checked right after.
        player.idleUntil { player.eventsOf<PlaybackCommand>().isNotEmpty() }
        assertFalse(session.player.playWhenReady)
        controller.play()
        // A second command means the play has arrived too.
        player.idleUntil { player.eventsOf<PlaybackCommand>().size > 1 }
        controller.release()

        assertTrue(session.player.playWhenReady)
        assertEquals(listOf(PlaybackCommand.PauseCommand, PlaybackCommand.PlayCommand), player.eventsOf<PlaybackCommand>())
    }

    @Test
    fun `with ads on, a controller's seek goes to the seek mediator in the player's own stream time`() {
        // As the ad-tech plugin has it: the SSAI timeline (a 20 s pre-roll) stands, times are ad-aware and seeks go through the mediator.
        withAds = true
        // Set before build and reset in tearDown, like the ad-tech flag below.
        PlayerConfig.FeatureFlags.skipVodTimeline = true
        player.build(PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.MULTIPLATFORM_TIMELINE_MANAGER, "true"))).build())
        // Turned on after build and before load.
        PlayerConfig.featureFlags.setAdTechEnabled(true)
        player.load()
        // Waits for a timeline holding an ad break, which shows the SSAI payload has been applied.
        player.idleUntil { player.eventsOf<TimelineUpdatedEvent>().any { it.timeline.children.any { c -> c is AdBreak } } }
        val requests = CopyOnWriteArrayList<SeekRequest>()
        // Records every seek request the relay emits. A CopyOnWriteArrayList lets the test read
        // the list while the subscriber adds to it.
        PlayerKoin.koin!!.getScope("playerSession").get<SeekRequestRelay>().seekRequestStream.subscribe { requests += it }
        val (session, controller) = controller()
        // Requests made before this point are counted out, so only the controller's seek ends the
        // wait.
        val before = requests.size
        val from = session.player.currentPosition

        controller.seekTo(60_000)
        player.idleUntil { requests.size > before }
        controller.release()
        // The request carries the player's own position and exactly the 60000 the controller asked
        // for: no ad offset was applied on the way to the relay.
        assertEquals(from to 60_000L, requests.last().currentPlayheadMs to requests.last().requestedPlayheadMs)
    }
}
