/*
 * Feeds the playhead-based detector hand-made playhead times and playback states over the fixture
 * timeline, and reads its active-range and programmatic-seek flows through unlimited channels. The
 * seek resolver shares the timeline state and scope with the detector, so a seek resolved on it
 * changes what the detector does when the playhead leaves the midroll. Every wait is bounded at 5
 * s, so a missing emission fails the test instead of hanging it.
 */
package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased

import com.ralranex.beam.kmp.player.TimelineFixtures
import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetectorFactory
import com.ralranex.beam.kmp.player.boundarydetector.models.BoundaryDetectionStrategy
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekReason
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest
import com.ralranex.beam.kmp.player.seekmediator.seekmediatormanager.DefaultSeekCoordinatorFactory
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric, so the coroutine library meets the Android classes it probes for.
@RunWith(RobolectricTestRunner::class)
class PlayheadBoundaryDetectorFactoryTest {
    private val timeline = TimelineFixtures.ssaiTimeline()

    // One thread keeps the detector's launched callbacks in order.
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * The Job ties all launched collectors to this scope; tearDown cancels it before closing the
     * executor thread.
     */
    private val streamScope = CoroutineScope(dispatcher + Job())

    @After
    fun tearDown() {
        streamScope.cancel()
        dispatcher.close()
    }

    @Test
    fun `crossing range boundaries emits the new active range and the snapback after a played break`() = runBlocking {
        val timelineState = MutableStateFlow<ManifestPeriod?>(timeline)
        val playbackState = MutableStateFlow<PlaybackState>(PlaybackState.Paused)
        val playhead = MutableSharedFlow<StreamTime>()
        val resolver = DefaultSeekCoordinatorFactory().createResolver(timelineState, streamScope)
        val factory: BoundaryDetectorFactory =
            PlayheadBoundaryDetectorFactory(BoundaryDetectionStrategy.PLAYHEAD_BASED, Duration(1_000), Duration(50))
        val flows = factory.createBoundaryDetector(timelineState, playbackState, playhead, resolver, streamScope)
        // Unlimited channels keep the collectors from suspending while the test is between
        // receives.
        val ranges = Channel<ActiveRangeState>(Channel.UNLIMITED)
        val seeks = Channel<ProgrammaticSeekResponse.ProgrammaticSeek>(Channel.UNLIMITED)
        streamScope.launch { flows.activeRangeFlow.collect { ranges.send(it) } }
        streamScope.launch { flows.programmaticSeekFlow.collect { seeks.send(it) } }

        // Renders the next active range with describe, plus whether play began at the range's
        // start.
        suspend fun next(): String = withTimeout(5_000) {
            ranges.receive().let { "${TimelineFixtures.describe(it.activeRange)} fromStart=${it.playedFromRangeStart}" }
        }
        // The playhead flow has no replay, so an emit before the detector subscribes would be
        // lost.
        withTimeout(5_000) { playhead.subscriptionCount.first { it > 0 } }

        // 1 000 ms lies in the bumper at 0-5 000; 6 000 lies in the ad that follows it.
        playhead.emit(StreamTime(1_000))
        assertEquals("LinearAd #-1 0+5000 fromStart=false", next())
        playhead.emit(StreamTime(6_000))
        assertEquals("LinearAd #0 5000+15000 fromStart=false", next())

        // While playing, the boundary due before the next heartbeat is met on time.
        playbackState.value = PlaybackState.Playing
        // 19 500 is 500 ms before the chapter at 20 000, and the chapter is reported as entered
        // from its start.
        playhead.emit(StreamTime(19_500))
        assertEquals("Chapter 20000+60000 fromStart=true", next())

        // A seek over the midroll redirects into it; leaving its last ad snaps back to 120 s.
        playbackState.value = PlaybackState.Paused
        // Seeking from 30 000 to 120 000 redirects into the midroll and keeps 120 000 as the
        // return point.
        resolver.resolveSeek(SeekRequest(StreamTime(30_000), StreamTime(120_000)))
        playhead.emit(StreamTime(80_500))
        assertEquals("LinearAd #0 80000+30000 fromStart=false", next())
        // 110 200 is past the break's end at 110 000, so the chapter is reported together with a
        // snapback to the kept target.
        playhead.emit(StreamTime(110_200))
        assertEquals("Chapter 110000+60000 fromStart=false", next())
        assertEquals(
            ProgrammaticSeekResponse.ProgrammaticSeek(StreamTime(120_000), ProgrammaticSeekReason.SNAPBACK),
            withTimeout(5_000) { seeks.receive() },
        )
    }
}
