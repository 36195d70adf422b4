/*
 * Builds the full player through PlayerBuilder on a Robolectric activity, with a local HTTP
 * server, and drives it through its lifecycle. A fake resolver records each requested content id
 * and answers with the server's manifest URL. A plugin factory subscribes to all player events and
 * stores them in pluginEvents, which the tests poll with idleUntil. Every built player is kept in
 * players, so tearDown can destroy it and stop the Koin container, leaving the next test a fresh
 * process-wide state.
 */
package com.veltavo.player.ui.core

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.player.common.core.Player
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackInfoResolver
import com.veltavo.player.common.models.ResolverResult
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.playbackinfo.capabilities.Capabilities
import com.veltavo.player.common.playbackinfo.capabilities.DeviceMediaCapabilities
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.PlayerBuilderOldImpl
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.common.events.StopReason
import io.reactivex.Single
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import android.net.NetworkCapabilities
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.ui.core.view.ParentPlayerContainerView
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The player as the app builds it: a container view, a resolver giving a DASH stream served from
 * 127.0.0.1, a plugin factory; then load, play, pause, seek, stop and destroy.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerBuilderTest {

    /**
     * Binds to loopback on port 0, so the system picks a free port; server.url then yields the
     * real address.
     */
    private val server = MockWebServer().apply {
        val manifest = PlayerBuilderTest::class.java.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText()
        dispatcher = object : Dispatcher() {
            // Only the manifest path is served; any other path, such as a media segment, gets a
            // 404.
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    /**
     * setup() takes the activity through create, start and resume, so views attached to it are
     * laid out as in the app.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val container = FrameLayout(activity).also(activity::setContentView)
    private val resolved = mutableListOf<String>()

    private val resolver = object : PlaybackInfoResolver {
        override fun resolve(
            contentMetadata: ContentMetadata,
            capabilities: Capabilities,
            deviceMediaCapabilities: DeviceMediaCapabilities,
            playbackSessionId: String,
            isOfflinePlayback: Boolean,
            videoQuality: String?,
            playerUserPreferencesData: PlayerUserPreferencesData?
        ): Single<ResolverResult> {
            // Recorded before the answer is built; tests read this list to tell whether resolution
            // ran at all and for which content.
            resolved += contentMetadata.id
            val stream = StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
            return Single.just(ResolverResult.Success(Playable(contentMetadata.id, listOf(stream))))
        }
    }

    private val pluginEvents = mutableListOf<SessionAware>()
    private val pluginFactory = object : PlayerPluginFactory {
        override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
            // The subscription is never disposed, so every event from every player built in the
            // test lands in the shared pluginEvents list.
            playerEvents.allEventsObservable.subscribe { pluginEvents += it }
            return object : PlayerPlugin {
                override val pluginName = "recorder"
            }
        }
    }

    /**
     * Filled by buildPlayer and by the old-builder test; a player whose build throws is never
     * added, because also runs only after createPlayer returns.
     */
    private val players = mutableListOf<Player>()

    @After
    fun tearDown() {
        // Destroying releases the player's media session, which media3 keeps by id process-wide.
        players.forEach { runCatching { it.destroy() } }
        // Stops Koin only while it is still running, since a test that destroyed its player may
        // have stopped it already.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        server.shutdown()
    }

    private fun idleUntil(done: () -> Boolean) {
        // Up to 300 rounds: each advances the main looper's clock by 20 ms and sleeps 5 ms of real
        // time, so server and loader threads can progress. If done never holds, it returns quietly
        // after about 6 s of looper time and leaves the next assertion to fail.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** As the app builds it: resolver, plugin creators and overlay creators, then createPlayer. */
    private fun buildPlayer(config: PlaybackConfig = PlaybackConfig.Builder().build()): Player =
        PlayerBuilder(activity)
            .setPlayerConfig(config)
            .setPlaybackInfoResolver(resolver)
            .setPluginCreators(listOf(pluginFactory))
            .setOverlayCreators(emptyList())
            .createPlayer(container)
            .also(players::add)

    /**
     * Building alone must create both Koin scopes and attach a container with a non-empty default
     * player view before anything is loaded.
     */
    @Test
    fun `a built player loads a DASH stream and reports its events to plugins`() {
        val player = buildPlayer()

        assertNotNull(PlayerKoin.koin?.getScopeOrNull("playerSession"))
        assertNotNull(PlayerKoin.koin?.getScopeOrNull("playerUISession"))
        // The container's first child must be the ParentPlayerContainerView; otherwise the cast
        // fails the test.
        val playerView = (container.getChildAt(0) as ParentPlayerContainerView).defaultPlayerView
        assertTrue(playerView.childCount > 0)

        player.load(ContentMetadata("content-1", "Title", "Subtitle", "collection"), true)
        // Waits for both the end of resolution and the first server request, since resolving and
        // fetching the manifest are separate steps.
        idleUntil { pluginEvents.any { it is PlayerEvent.PlaybackInfoResolutionEndEvent } && server.requestCount > 0 }

        assertEquals(listOf("content-1"), resolved)
        // takeRequest returns the earliest recorded request, which must be the manifest fetch.
        assertEquals("/vod/clear.mpd", server.takeRequest(5, TimeUnit.SECONDS)?.path)
        // ExoPlayer prepared the stream: its states come back through the session's event bus.
        idleUntil { pluginEvents.any { it is PlayerEvent.PlayerStoppedEvent } }
        // Only the event classes are compared, with containsAll, so extra or repeated events and
        // their order do not matter.
        val kinds = pluginEvents.map { it.javaClass }
        assertTrue(kinds.containsAll(listOf<Class<out SessionAware>>(
            PlayerEvent.ContentMetadataEvent::class.java,
            PlayerEvent.PlayerBufferingEvent::class.java,
            PlayerEvent.MediaLoadedEvent::class.java,
            PlayerEvent.PlayerStoppedEvent::class.java
        )))
    }

    /**
     * Checks the single-session rule: a live session blocks another build, and once destroy has
     * stopped Koin a new build works.
     */
    @Test
    fun `pause, seek and stop act on the loaded stream, destroy ends the session and a new player can be built`() {
        val player = buildPlayer()
        player.load(ContentMetadata("content-1", "Title", "Subtitle", "collection"), true)
        idleUntil { server.requestCount > 0 }

        player.pause()
        player.play()
        // Any exception from these commands on the loaded stream fails the test; nothing else
        // about their effect is checked here.
        player.seek(PlaybackPosition.ContentPlaybackPosition(1000))
        player.stop()
        // The retry path of the app's player factory starts here: a second player is refused
        // while this session lives.
        assertThrows(PlayerException::class.java) { buildPlayer() }
        player.destroy()
        // Waits for Koin to stop, because the session it holds is what made the earlier second
        // build fail.
        idleUntil { PlayerKoin.isStopped() }

        assertTrue(PlayerKoin.isStopped())
        // A destroyed player refuses commands with a PlayerException rather than ignoring them.
        assertThrows(PlayerException::class.java) { player.play() }

        val second = buildPlayer()
        second.load(ContentMetadata("content-2", "Title", "Subtitle", "collection"), false)
        // The same resolver serves both players, so its list shows the first content followed by
        // the second.
        idleUntil { resolved.size == 2 }
        assertEquals(listOf("content-1", "content-2"), resolved)
    }

    @Test
    fun `on a phone in portrait the video is sized for both orientations, and leaving the page gives back the activity's own orientation`() {
        val player = buildPlayer()
        // The track selector comes from the playerSession Koin scope, so it is the one the built
        // player uses.
        val selector = PlayerKoin.koin!!.getScope("playerSession").get<DefaultTrackSelector>()
        assertTrue(selector.parameters.viewportOrientationMayChange)

        player.destroy()
        // After destroy, requestedOrientation is back to UNSPECIFIED, the value this default-built
        // activity started with.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun `streaming over mobile data is blocked when the config forbids it`() {
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        // Robolectric shadows make the active network report cellular transport before the player
        // is built.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)

        val player = buildPlayer(PlaybackConfig.Builder().setStreamOverMobileNetwork(false).build())
        player.load(ContentMetadata("content-1", "Title", "Subtitle", "collection"), true)
        idleUntil { pluginEvents.any { it is PlayerEvent.ErrorEvent } }

        val error = pluginEvents.filterIsInstance<PlayerEvent.ErrorEvent>().first()
        // The error carries PlayerMobileStreamingError's code, and the empty resolved list shows
        // the load stopped before resolution.
        assertEquals(ErrorType.ServiceError.PlayerMobileStreamingError.errorCode, error.errorCode)
        assertTrue(resolved.isEmpty())
    }

    @Test
    fun `a failing load interrupt callback stops the load with a reason instead of crashing`() {
        // Built with the older builder, which takes a playerDataSourceFactory; here it returns a
        // failing Single, so the load is interrupted at that step.
        val player = PlayerBuilderOldImpl(activity).build(
            context = activity,
            playerView = container,
            playerConfig = PlaybackConfig.Builder().build(),
            playbackInfoResolver = resolver,
            pluginCreators = listOf(pluginFactory),
            remotePlayer = CastSenderControllerStub(),
            castSenderView = null,
            lifecycleObserversNotifier = null,
            playerDataSourceFactory = { Single.error(IllegalStateException("entitlement lookup failed")) }
        ).also(players::add)

        player.load(ContentMetadata("content-1", "Title", "Subtitle", "collection"), true)
        // Passing means a ReasonEvent with LOAD_INTERRUPTED reached the plugins and nothing was
        // thrown from load.
        idleUntil { pluginEvents.any { it is PlayerEvent.ReasonEvent && it.reason == StopReason.LOAD_INTERRUPTED } }

        assertTrue(pluginEvents.filterIsInstance<PlayerEvent.ReasonEvent>().any { it.reason == StopReason.LOAD_INTERRUPTED })
        assertTrue("nothing is resolved after the interrupt", resolved.isEmpty())
    }
}
