/*
 * Builds ExoPlayerEventHandler through PlaybackControllerFactory inside a player-session Koin
 * scope and checks what it publishes on the shared PlaybackEventHub. In the first test a real
 * ExoPlayer loads a DASH manifest from a local MockWebServer. The other tests cover a channel
 * whose position moves with the clock in LivePositionTracker, an expired DRM licence, and video
 * format changes passed straight to the handler. startSession restarts Koin and resolves a fresh
 * scope and handler before each test. stop releases the player, shuts down the server and stops
 * Koin.
 */
package com.veltavo.player.exoplayer

import android.content.Context
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.ColorInfo
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.di.playerScopeQualifier
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.NetworkLoadEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlayerEventType
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.VideoChangeEvent
import com.veltavo.player.common.models.DrmSchema
import com.veltavo.player.common.models.DynamicRangeType
import com.veltavo.player.common.models.ExpirationReason
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.NetworkRequestDataType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.CommonScopeHelper
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.di.AdTechManagerFactory
import com.veltavo.player.di.EventStateFactory
import com.veltavo.player.di.FactorySessionManagerFactory
import com.veltavo.player.di.UtilsDefinition
import com.veltavo.player.utils.SessionTimer
import com.veltavo.player.utils.session.SessionInfo
import com.veltavo.player.di.PlaybackControllerFactory
import com.veltavo.player.errors.recovery.ErrorRecoveryEvaluator
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.usecases.VideoStartFallbackRecovery
import com.veltavo.player.errors.warnings.PlayerWarning
import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlaybackEventHub
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.instrumentation.InstrumentationEvent
import com.veltavo.player.instrumentation.NoOpInstrumentation
import com.veltavo.player.legacy.adtech.AdTechManager
import com.veltavo.player.manifest.timeline.TimelinePositionResolver
import com.veltavo.player.remoteconfig.RemoteConfigRepository
import com.veltavo.player.remoteconfig.RemoteConfigService
import com.veltavo.player.timeline.AdBreakLocator
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.timeline.TimelineTimeConverter
import com.veltavo.player.utils.lifecycle.LifecycleObserversManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import org.koin.dsl.binds
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The handler the player session builds with [PlaybackControllerFactory] turns ExoPlayer's
 * callbacks into the player's events on the event bus.
 */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerEventHandlerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The bus is registered under this TypeQualifier, so every EventBus lookup in this file passes
     * bus.
     */
    private val bus = TypeQualifier(EventBus::class)
    private val server = MockWebServer()
    /**
     * The player is nullable because only some tests build one, and stop releases only that one.
     */
    private var player: ExoPlayer? = null

    /** The session definitions the handler's factory reads, as the player session declares them. */
    private val session = module {
        // Every definition is scoped to playerScopeQualifier, so each one resolves only from the
        // scope opened in startSession.
        scope(playerScopeQualifier) {
            // One hub instance is bound as EventBus, PlayerEventListener and
            // PlayerEventObservables, so the handler publishes to the same object that
            // observeEvents subscribes to.
            scoped(bus) { PlaybackEventHub(CastSenderControllerStub()) } binds
                arrayOf(EventBus::class, PlayerEventListener::class, PlayerEventObservables::class)
            scoped<SessionInfo>(definition = FactorySessionManagerFactory)
            scoped<SessionTimer>(definition = UtilsDefinition)
            scoped<CommonScopeHelper> { object : CommonScopeHelper { override fun fetchPlayheadData() = PlayheadData(0, 0, 0) } }
            scoped<PlayerStateManager>(definition = EventStateFactory.instance)
            scoped { AnalyticsListenerRegistry() }
            scoped { AdBreakLocator(get(bus)) }
            scoped { CastAwarePositionConverter(CastInteractor.instance, TimelineTimeConverter(get(bus))) }
            scoped<AdTechManager> { AdTechManagerFactory.instance(this, it) }
            scoped { ErrorRecoveryRegistrar() }
            scoped { VideoStartFallbackRecovery(get(), get(), get(bus)) }
            scoped { ErrorRecoveryEvaluator(RemoteConfigRepository(RemoteConfigService(context), Gson()), get()) }
            scoped<InstrumentationEvent> { NoOpInstrumentation() }
            // The handler is built by the same factory the player session uses, from this scope
            // and its parameters.
            scoped<ExoPlayerEventHandler> { PlaybackControllerFactory.instance(this, it) }
        }
    }

    private lateinit var scope: Scope
    private lateinit var handler: ExoPlayerEventHandler
    /**
     * Each test calls this before it drives the handler, so the recorded values cover everything
     * the test then triggers.
     */
    private fun observeEvents() = scope.get<EventBus>(bus).allEventsObservable.test()

    @Before
    fun startSession() {
        PlayerKoin.stopKoin()
        // The scope id is looked up by this name, so getScope throws unless initKoin opened a
        // scope called playerSession.
        scope = PlayerKoin.initKoin(context, session).getScope("playerSession")
        handler = scope.get()
    }

    @After
    fun stop() {
        player?.release()
        server.shutdown()
        PlayerKoin.stopKoin()
    }

    private fun stream(drm: StreamInfo.DrmInfo? = null) =
        StreamInfo("http://127.0.0.1/vod/clear.mpd", StreamMode.Vod, MediaRepresentationType.DASH, drm = drm)

    @Test
    fun `a DASH stream played by ExoPlayer reaches the bus as load, duration, timeline and state events`() {
        val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText()
        // Only the manifest path returns a body. Any other request, such as a media segment, is
        // held for 30 s, which is longer than the wait loop below (at most about 300 × 25 ms,
        // roughly 7.5 s).
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest)
                else MockResponse().setBodyDelay(30, TimeUnit.SECONDS).setBody("")
        }
        // Port 0 lets the system pick a free port, and server.url then builds the manifest URL
        // with that port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val all = observeEvents()
        val exoPlayer = ExoPlayer.Builder(context).build().also { player = it }
        val hub = scope.get<EventBus>(bus)
        // The tracker is given the same hub and handler, so its events go to the bus the test
        // observes.
        LivePositionTracker(hub, TimelinePositionResolver(), Calendar.getInstance(), LifecycleObserversManager(null, hub), handler)
            .setPlayer(exoPlayer)
        exoPlayer.addListener(handler)
        // The registry adds the scope's analytics listeners to the player; these are separate from
        // the Player.Listener added on the line above.
        scope.get<AnalyticsListenerRegistry>().addListenersTo(exoPlayer)

        // The stream is handed to the handler before prepare, so the handler knows it before
        // ExoPlayer's first load callbacks arrive.
        handler.startStreamLoad(stream())
        exoPlayer.setMediaItem(MediaItem.fromUri(server.url("/vod/clear.mpd").toString()))
        exoPlayer.prepare()
        // Each round advances the main looper by 20 ms and also sleeps 5 ms of real time for work
        // off the main thread. The loop stops at the first ContentDurationUpdatedEvent.
        for (step in 0 until 300) {
            if (all.values().any { it is ContentDurationUpdatedEvent }) break
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(5)
        }

        // first() throws if no manifest load was reported, and the URL is checked as a path
        // without host or port.
        val started = all.values().filterIsInstance<NetworkLoadEvent.LoadStartedEvent>().first()
        assertEquals(NetworkRequestDataType.MANIFEST, started.dataType)
        assertEquals(server.hostName, started.hostName)
        assertEquals("/vod/clear.mpd", started.requestUrl)
        // The completed load is matched to the started load by loadTaskId.
        assertTrue(all.values().any { it is NetworkLoadEvent.LoadCompletedEvent && it.loadTaskId == started.loadTaskId })
        // 4000 ms is the duration the test expects from clear.mpd, and the same value is checked
        // on the timeline below.
        assertEquals(4000L, all.values().filterIsInstance<ContentDurationUpdatedEvent>().last().duration)
        val timeline = all.values().filterIsInstance<TimelineUpdatedEvent>().last()
        assertEquals(4000L, timeline.timeline.duration)
        assertEquals(4000L, timeline.contentDurationMs)
        assertTrue(all.values().any { it is PlayerEvent.PlayerBufferingEvent })
    }

    @Test
    fun `a channel without DVR moves its position on with the clock from the first idle event`() {
        val hub = scope.get<EventBus>(bus)
        val tracker = LivePositionTracker(hub, TimelinePositionResolver(), Calendar.getInstance(), LifecycleObserversManager(null, hub), handler)
        tracker.setPlayer(ExoPlayer.Builder(context).build().also { player = it })
        tracker.setStreamMode(StreamMode.Channel)
        // The position should start moving with the wall clock from this idle event, so after a
        // 300 ms sleep it must be at least 300 ms further on.
        hub.publish(PlayerEvent.PlayerIdleEvent())
        val atIdle = tracker.getPositionMs()
        Thread.sleep(300)
        assertTrue(tracker.getPositionMs() >= atIdle + 300)
    }

    @Test
    fun `an expired licence under an entitlement ends the session instead of going to recovery`() {
        val all = observeEvents()
        // An expiration reason of ENTITLEMENT on the DRM info is what should turn a
        // licence-expired error into a reason event.
        val drm = StreamInfo.DrmInfo(
            licenseServerUrl = "http://127.0.0.1/licence", isMultiSession = false, schema = DrmSchema.NONE,
            expirationReason = ExpirationReason.ENTITLEMENT,
        )
        handler.startStreamLoad(stream(drm))

        // The error is delivered by calling onPlayerError directly, with no player involved.
        handler.onPlayerError(PlaybackException("expired", null, PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED))

        val published = all.values()
        assertEquals(
            PlayerEventType.ENTITLEMENTS_EXPIRED,
            published.filterIsInstance<PlayerEvent.ReasonEvent>().single().reason,
        )
        // No ErrorEvent at all is allowed, so the expired licence must not also go down the error
        // path.
        assertTrue(published.none { it is PlayerEvent.ErrorEvent })
    }

    @Test
    fun `an unmapped video codec goes out with a handled warning, the dynamic range follows the colour info`() {
        val all = observeEvents()
        // EventTime is built with empty timelines and zero positions; the test relies only on the
        // Format passed with it.
        val time = EventTime(0, Timeline.EMPTY, 0, null, 0, Timeline.EMPTY, 0, null, 0, 0)
        fun format(codecs: String, mime: String, space: Int, transfer: Int, hdrInfo: ByteArray? = null) =
            Format.Builder().setCodecs(codecs).setSampleMimeType(mime).setColorInfo(
                ColorInfo.Builder().setColorSpace(space).setColorTransfer(transfer).setHdrStaticInfo(hdrInfo).build()
            ).build()

        // An unknown codec with HLG transfer is expected to give one handled warning and still
        // report HLG.
        handler.onVideoInputFormatChanged(time, format("xyz1", "video/x-unknown", C.COLOR_SPACE_BT2020, C.COLOR_TRANSFER_HLG), null)
        // The transfer decides here: an SDR transfer stays SDR even though 25 bytes of HDR static
        // info are set.
        handler.onVideoInputFormatChanged(time, format("avc1", "video/avc", C.COLOR_SPACE_BT2020, C.COLOR_TRANSFER_SDR, ByteArray(25)), null)
        // The ST2084 transfer is expected to report HDR.
        handler.onVideoInputFormatChanged(time, format("hvc1", "video/hevc", C.COLOR_SPACE_BT2020, C.COLOR_TRANSFER_ST2084), null)

        val published = all.values()
        // single() shows that only the unknown codec produced a warning; avc1 and hvc1 produced
        // none.
        val warning = published.filterIsInstance<PlayerEvent.ErrorEvent>().single()
        assertTrue(warning.exception is PlayerWarning)
        assertTrue(warning.isHandled)
        // The list follows the order of the three calls, one dynamic range event for each call.
        assertEquals(
            listOf(DynamicRangeType.HLG, DynamicRangeType.SDR, DynamicRangeType.HDR),
            published.filterIsInstance<VideoChangeEvent.VideoDynamicRangeChangeEvent>().map { it.dynamicRangeType },
        )
    }
}
