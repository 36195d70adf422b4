/*
 * Plays a 170 s DASH VOD whose stream carries SSAI info, with the MULTIPLATFORM_TIMELINE_MANAGER
 * feature config on. It checks the resulting timeline, that playback keeps progressing once the
 * timeline arrives, and that a seek past an unwatched midroll is redirected. In stream time the
 * expected ranges are a pre-roll at 0–20 s, a chapter at 20–80 s, a midroll at 80–110 s and a
 * chapter at 110–170 s. Content time leaves the ads out, so content 10 s is stream 30 s and
 * content 70 s is stream 120 s.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.timelinemanager.TimelineManagerTimelineUpdatedEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.featureconfig.FeatureConfig
import com.veltavo.player.featureconfig.FeatureConfigKeys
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
import java.net.InetAddress

/**
 * With the multiplatform timeline manager turned on, the built player turns the stream's SSAI
 * info into a timeline of ad breaks and chapters.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineManagerTest {

    /**
     * "PT4S" becomes "PT170S", so the stream is as long as the SSAI timeline's 170 000 ms.
     */
    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText().replace("PT4S", "PT170S")
    private val ssaiInfo = javaClass.getResource("/com/ralranex/beam/ssai-info.json")!!.readText()
    private val server = MockWebServer().apply {
        // Only the manifest path is served; any other request gets a 404.
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private val player = BuiltPlayer {
        StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH, timelinePayload = ssaiInfo)
    }

    @After
    fun tearDown() {
        player.close()
        server.shutdown()
    }

    @Test
    fun `the timeline carries the ad breaks and chapters of the SSAI info`() {
        player.build(PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.MULTIPLATFORM_TIMELINE_MANAGER, "true"))).build())
        player.load()
        // Earlier updates can have no children, so the wait is for one holding an ad break, and
        // the check below reads the first non-empty one.
        player.idleUntil { player.eventsOf<TimelineUpdatedEvent>().any { it.timeline.children.any { c -> c is AdBreak } } }

        val ranges = player.eventsOf<TimelineUpdatedEvent>().map { it.timeline }.first { it.children.isNotEmpty() }.children
        // Stream-time ranges, each starting where the previous one ends.
        assertEquals(
            listOf("AdBreak" to 0L..20_000L, "Chapter" to 20_000L..80_000L, "AdBreak" to 80_000L..110_000L, "Chapter" to 110_000L..170_000L),
            ranges.map { it.javaClass.simpleName to it.startTime..it.endTime }
        )
    }

    @Test
    fun `the stream keeps playing once its timeline has come`() {
        player.build(PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.MULTIPLATFORM_TIMELINE_MANAGER, "true"))).build())
        player.load()
        // Waits for the timeline manager's own update event, then counts the progress events so
        // far.
        player.idleUntil { player.eventsOf<TimelineManagerTimelineUpdatedEvent>().isNotEmpty() }
        val progress = player.eventsOf<PlaybackProgressEvent>().size

        // idleUntil(5_000) returns whether the condition held within its limit. Three more
        // progress events show playback did not stall after the timeline came.
        assertTrue(player.idleUntil(5_000) { player.eventsOf<PlaybackProgressEvent>().size > progress + 2 })
    }

    @Test
    fun `a seek over the unwatched midroll is redirected to the start of the break`() {
        val built = player.build(PlaybackConfig.Builder(featureConfigs = listOf(FeatureConfig(FeatureConfigKeys.MULTIPLATFORM_TIMELINE_MANAGER, "true"))).build())
        // Starts in the first chapter (stream 30 s, content 10 s), past the preroll.
        built.load(ContentMetadata("content-1", "Title", "Subtitle", "collection", initialPlaybackPosition = PlaybackPosition.StreamPlaybackPosition(30_000)), true)
        // The ad timeline must be in place before seeking, or the midroll could not redirect the
        // seek.
        player.idleUntil { player.eventsOf<TimelineUpdatedEvent>().any { it.timeline.children.any { c -> c is AdBreak } } }

        // Content 70 s is stream 120 s, past the midroll at 80-110 s.
        built.seek(PlaybackPosition.ContentPlaybackPosition(70_000))
        // Waits for a second SeekStartEvent; the assertion reads the last one.
        player.idleUntil { player.eventsOf<PlayerEvent.SeekStartEvent>().size > 1 }

        // 80 000 ms is the midroll's start in stream time, not the 120 000 that content 70 s maps
        // to.
        assertEquals(80_000L, player.eventsOf<PlayerEvent.SeekStartEvent>().last().intendedSeekPosition)
    }
}
