/*
 * Checks seek mediation on the fixture timeline: user seeks go through resolveSeek, and crossings
 * from one leaf range to the next go through resolveProgrammaticSeek. Within a test method all
 * calls share one resolver, whose record of watched breaks and pending seek targets carries from
 * call to call, so the order of the assertions matters.
 */
package com.ralranex.beam.kmp.player.seekmediator.seekmediatormanager

import com.ralranex.beam.kmp.player.TimelineFixtures
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.findLeafRange
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekReason
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric, so the coroutine library meets the Android classes it probes for.
@RunWith(RobolectricTestRunner::class)
class DefaultSeekCoordinatorFactoryTest {
    private val timeline = TimelineFixtures.ssaiTimeline()
    /**
     * The third child, after the preroll and the first content container.
     */
    private val midroll = timeline.children[2] as AdBreak

    // Unconfined: the resolver takes the timeline before createResolver returns.
    private val streamScope = CoroutineScope(Dispatchers.Unconfined + Job())
    private val resolver = DefaultSeekCoordinatorFactory()
        .createResolver(MutableStateFlow<ManifestPeriod?>(timeline), streamScope)

    @After
    fun tearDown() = streamScope.cancel()

    private fun seek(fromMs: Long, toMs: Long) = resolver.resolveSeek(SeekRequest(StreamTime(fromMs), StreamTime(toMs)))

    /**
     * Maps both times to the leaf range that holds them; a time outside the timeline fails on the
     * !!.
     */
    private fun crossing(fromMs: Long, toMs: Long) = resolver.resolveProgrammaticSeek(
        timeline.findLeafRange(StreamTime(fromMs))!!,
        timeline.findLeafRange(StreamTime(toMs))!!,
    )

    @Test
    fun `a seek over an unwatched midroll plays it, snaps back after it, then skips it`() {
        // A seek over the unwatched midroll starts playback at the break's start, 80 000, and
        // keeps 120 000 as the target.
        assertEquals(
            SeekMediationResponse.RedirectToAdBreak(StreamTime(80_000), midroll, StreamTime(120_000)),
            seek(30_000, 120_000),
        )
        // The break's last ad ends: the break is watched and playback returns to the seek target.
        assertEquals(
            ProgrammaticSeekResponse.ProgrammaticSeek(StreamTime(120_000), ProgrammaticSeekReason.SNAPBACK),
            crossing(109_000, 110_000),
        )
        // Once the break is watched, the same seek is allowed.
        assertEquals(SeekMediationResponse.Allowed(StreamTime(120_000)), seek(30_000, 120_000))
        // A seek that lands inside the watched break is moved to the break's end at 110 000.
        assertEquals(SeekMediationResponse.RedirectToContent(StreamTime(110_000)), seek(30_000, 90_000))
        // Playing into the watched break skips to its end.
        assertEquals(
            ProgrammaticSeekResponse.ProgrammaticSeek(StreamTime(110_000), ProgrammaticSeekReason.SKIP_ALREADY_WATCHED_AD_BREAK),
            crossing(79_000, 80_000),
        )
    }

    @Test
    fun `seeks inside a break, backwards, and into an unwatched break follow the seek rules`() {
        // Both 3 000 and 10 000 lie inside the preroll.
        assertEquals(SeekMediationResponse.NoChange, seek(3_000, 10_000))
        // A backward seek that crosses no break is allowed as asked.
        assertEquals(SeekMediationResponse.Allowed(StreamTime(30_000)), seek(60_000, 30_000))
        // A short step back into the midroll lands ad-skip-threshold (10 s) ahead of the break.
        assertEquals(SeekMediationResponse.Allowed(StreamTime(70_000)), seek(112_000, 105_000))
        // The target 85 000 lies inside the break, so the resume point is the break's end, 110
        // 000.
        assertEquals(
            SeekMediationResponse.RedirectToAdBreak(StreamTime(80_000), midroll, StreamTime(110_000)),
            seek(30_000, 85_000),
        )
        // The preroll is not forced on a seek over it from inside.
        assertEquals(ProgrammaticSeekResponse.NoSeek, crossing(1_000, 6_000))
    }
}
