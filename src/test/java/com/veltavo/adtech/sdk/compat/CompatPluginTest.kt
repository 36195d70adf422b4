/*
 * Runs a real player built with the compat plugin factory and a second factory that only captures
 * the player's event bus. The player loads a locally served audio-only DASH stream with a GPS
 * timeline payload, and the test checks what the coordinator's modules and the player see. A
 * recorder module appends every coordinator event to a synchronized list, which the test polls
 * through idleUntil while holding the list's lock. The captured bus lets the test publish a
 * StreamInfoEvent that this stream never produces by itself. A second test calls the event mapper
 * directly, without a player.
 */
package com.veltavo.adtech.sdk.compat

import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEvent.MediaLoadedEvent
import com.veltavo.player.common.events.PlayerEvent.PlayerStoppedEvent
import com.veltavo.player.common.events.PlayerEvent.PlayerPausedEvent
import com.veltavo.player.common.events.PlayerEvent.PlayerBufferingEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.sdk.compat.adapter.helpers.getEmptyPlayhead
import com.veltavo.adtech.sdk.compat.adapter.usecases.PlayerEventMapper
import com.veltavo.player.common.events.PlayerEvent.StreamInfoEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.events.EventBus
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.StreamProvider
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

/**
 * The compat plugin as the player creates it (a PlayerPluginFactory built by createCompatPlugin):
 * on load its session coordinator starts a session for the stream from the player's events, and the
 * plugin reads the stream's GPS timeline, hands the player the ad timeline and signals ready.
 * Once the stream's first frame is rendered, the coordinator has the stream's ad breaks.
 */
@RunWith(RobolectricTestRunner::class)
class CompatPluginTest {

    /**
     * The SSAI info is also passed to the player as the stream's timelinePayload. The !! makes the
     * test instance fail to construct if the resource is absent.
     */
    private val ssaiInfo = javaClass.getResource("/com/ralranex/beam/ssai-info.json")!!.readText()
    /**
     * Each segment lasts 88200 / 44100 = 2 s, so the 4 s presentation has two segments, numbered
     * from 1. The ${'$'} writes a literal dollar sign, so the $Number$ placeholder reaches the
     * manifest instead of being read as Kotlin string interpolation.
     */
    private val media = DashTestMedia.serve(
        """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT4S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
          <Period id="0" start="PT0S">
            <AdaptationSet mimeType="audio/mp4" lang="en" segmentAlignment="true">
              <SegmentTemplate timescale="44100" duration="88200" initialization="en_init.mp4" media="en_${'$'}Number${'$'}.m4s" startNumber="1"/>
              <Representation id="audio-en" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100"/>
            </AdaptationSet>
          </Period>
        </MPD>
        """.trimIndent()
    )
    // A module beside the built-in ones, recording what the session coordinator tells its modules.
    private val moduleEvents = Collections.synchronizedList(mutableListOf<PlayerEvent>())
    /**
     * The coordinator calls this factory. It subscribes to observeEvents before it returns, so
     * events are recorded from the session's start onward. The module's own source is
     * Observable.never, so it gives the coordinator no output.
     */
    private val recorder = ModuleSource.ModuleFactory { coordinator ->
        coordinator.observeEvents().subscribe { moduleEvents += it }
        object : ModuleSource<Any> {
            override fun create(): Observable<out Any> = Observable.never()
        }
    }
    /**
     * The plugin is built with a mobile-phone device config, one session metadata with id
     * session-1, the recorder as an extra module, and null as its last argument.
     */
    private val plugin = createCompatPlugin(
        DeviceConfig(Platform.AndroidPlatform(FormFactor.MOBILE_PHONE)),
        Observable.just(SessionMetadata(sessionId = "session-1")),
        listOf(recorder),
        CompatPlayerViewSizeProvider(),
        null
    )
    // The player's event bus, as the player hands it to its plugins.
    private var bus: EventBus? = null
    /**
     * The player calls this factory during build, so bus stays null until player.build() runs. The
     * cast assumes the player hands its plugins its EventBus itself; any other
     * PlayerEventObservables would throw ClassCastException at build.
     */
    private val busCapture = object : PlayerPluginFactory {
        override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
            bus = playerEvents as EventBus
            return object : PlayerPlugin {
                override val pluginName = "bus"
            }
        }
    }
    /**
     * Both factories are handed to the player together. The lambda gives the StreamInfo the player
     * resolves: a VOD DASH stream from the local server, with provider GPS so the plugin reads the
     * SSAI payload.
     */
    private val player = BuiltPlayer(listOf(plugin, busCapture)) {
        StreamInfo(
            media.url("/vod/ads.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH,
            provider = StreamProvider.GPS, timelinePayload = ssaiInfo
        )
    }

    @After
    fun tearDown() {
        // The player is closed before the media server shuts down, so the server is still serving
        // while the player stops.
        player.close()
        media.shutdown()
    }

    @Test
    fun `on load a session coordinator gets the stream, the plugin gives the player the ad timeline and signals it ready`() {
        // The stream's codec mp4a.40.2 is AAC, so the decoder must be registered before the player
        // builds its renderers.
        DashTestMedia.addAacDecoder()
        player.build()
        // Load must come after build, because build is what runs the plugin factories and fills
        // bus.
        player.load()

        // The coordinator started a session for the loaded content, from the player's events.
        assertTrue(player.idleUntil { synchronized(moduleEvents) { moduleEvents.any { it is StreamEvent.Start } } })
        // single() also checks that exactly one Start was recorded; a second session start fails
        // here.
        val start = synchronized(moduleEvents) { moduleEvents.filterIsInstance<StreamEvent.Start>().single() }
        assertEquals("content-1", start.request.videoId)
        assertEquals(StreamType.VOD, start.request.streamType)

        // The ad timeline of the SSAI info: the preroll's two ads, a chapter, the midroll, a chapter.
        assertTrue(player.idleUntil { player.eventsOf<TimelineUpdatedEvent>().any { it.timeline.children.any { c -> c is AdBreak } } })
        // Earlier timeline updates may lack ad breaks, so the last update that has one is read.
        // Each label is built from the class name and startTime to startTime + duration, for
        // example the preroll gives 0 to 0 + 20000.
        val ranges = player.eventsOf<TimelineUpdatedEvent>().last { it.timeline.children.any { c -> c is AdBreak } }.timeline.children
        assertEquals(
            listOf("AdBreak 0-20000", "Chapter 20000-80000", "AdBreak 80000-110000", "Chapter 110000-170000"),
            ranges.take(4).map { "${it::class.simpleName} ${it.startTime}-${it.startTime + it.duration}" }
        )
        // The two preroll ads run 0 + 5000 = 5000 and 5000 + 15000 = 20000, so together they fill
        // the 0–20000 break exactly.
        assertEquals(listOf(0L to 5000L, 5000L to 15000L), ranges.first().children.map { it.startTime to it.duration })
        // The kids bumper gets no ad index; the ads are counted from 0 in each break.
        assertEquals(listOf(-1, 0), ranges.first().children.map { (it as LinearAd).adIndex })
        // Index 2 is the midroll, at 80000–110000; its only ad is counted from 0 again.
        assertEquals(listOf(0), ranges[2].children.map { (it as LinearAd).adIndex })
        // Ready: the player loads the media it resolved only once the plugin says so.
        assertTrue(player.idleUntil { player.eventsOf<SelectedAudioTrackChangeEvent>().isNotEmpty() })

        // The first rendered frame (which an audio-only test stream never has) completes the
        // stream's metadata: the coordinator hands its modules the parsed SSAI timeline.
        assertTrue(player.idleUntil { player.eventsOf<PlayerStoppedEvent>().isNotEmpty() })
        // The stream info of the single loaded playable is republished on the captured bus. This
        // gives the coordinator the StreamInfoEvent it is waiting for, and the LoadedMetadata
        // checked below depends on it.
        val streamInfo = player.eventsOf<MediaLoadedEvent>().single().playable!!.streamInfos.single()
        bus!!.publish(StreamInfoEvent(streamInfo))
        assertTrue(player.idleUntil { synchronized(moduleEvents) { moduleEvents.any { it is LoadedMetadata } } })
        // single() also checks that metadata was loaded only once for the session.
        val loaded = synchronized(moduleEvents) { moduleEvents.filterIsInstance<LoadedMetadata>().single() }
        // a break without an id is named by its type and start
        assertEquals(listOf("pre-1", "mid-1", "mid[140.0s]"), loaded.playbackResponse!!.adBreaks.map { it.id })
        // The playhead at the stream's start is in the preroll: the coordinator starts its first ad.
        assertTrue(player.idleUntil { synchronized(moduleEvents) { moduleEvents.any { it is AdEvent.AdStarted } } })
    }

    @Test
    fun `a player pause reaches the coordinator as a pause and a rebuffer as buffering`() {
        // with() puts a PlayerEventMapper in scope as receiver, because mapVideoEvent is an
        // extension declared inside it. The empty playhead means the result depends only on the
        // event type.
        with(PlayerEventMapper()) {
            assertTrue(PlayerPausedEvent().mapVideoEvent(getEmptyPlayhead()) is PlaybackEvent.PauseEvent)
            assertTrue(PlayerBufferingEvent().mapVideoEvent(getEmptyPlayhead()) is PlaybackEvent.BufferingEvent)
        }
    }
}
