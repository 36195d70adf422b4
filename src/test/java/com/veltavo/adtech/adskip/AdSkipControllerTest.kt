/*
 * Runs the ad skip controller inside the CoordinatorFeed harness on the shared midroll timeline
 * and checks the AdSkipAction values it emits on feed.outputs. Each test loads a timeline, plays a
 * stretch to set the playhead and the watched breaks, requests a seek, and awaits the matching
 * action. feed.seek and feed.play then carry out what the action asked, so later actions depend on
 * that order of calls. The break used here spans 60 to 90 s, with ads starting at 60 and 75 s.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.core.coordinator.sec
import com.veltavo.adtech.core.modules.events.AdEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Job "Ad skip rules": the ad skip module, run by the session coordinator as the compat plugin
 * adds it, answers seek requests as AdBreakCalculator says: a watched break is skipped, an
 * unwatched one is watched first, an empty one is reported.
 */
class AdSkipControllerTest {

    /**
     * JUnit makes a new instance per test, so every test starts from a fresh feed with no watched
     * breaks.
     */
    private val feed = CoordinatorFeed(listOf(AdSkipController.Factory(false)))

    @Test
    fun `a seek into a watched break goes on to the chapter after it`() {
        feed.load(midrollTimeline())
        // Playing from 0 to 100 s passes the whole break, which marks it watched.
        feed.play(0, 100)
        // The target of 70 s lies inside the watched break, so a skip is expected rather than a
        // forced watch.
        feed.requestSeek(100, 70)

        val skip = feed.await(feed.outputs, "skip") { it is AdSkipAction.SeekToSkipAdBreak } as AdSkipAction.SeekToSkipAdBreak
        // The skip lands at 90 s, where the break ends and the chapter after it begins.
        assertEquals(sec(90), skip.streamPosition)
        // entries up to the chapter end before the break may trigger while seeking
        assertEquals(sec(60), skip.triggerTimeCap)
        // single also asserts that exactly one WillSkipAroundStream was emitted.
        val around = feed.outputs.values().filterIsInstance<AdSkipAction.WillSkipAroundStream>().single()
        assertEquals(SeekReason.SKIP, around.seekReason)

        // Carrying out the seek makes the controller report the cap after seeking, which is null
        // for a skip.
        feed.seek(90)
        val capAfter = feed.await(feed.outputs, "cap after seek") { it is AdSkipAction.TriggerTimeCapAfterSeeked }
        assertNull((capAfter as AdSkipAction.TriggerTimeCapAfterSeeked).triggerTimeCap)
    }

    @Test
    fun `unwatched breaks are watched first, then the seek goes on`() {
        feed.load(midrollTimeline())
        // Playing only to 10 s leaves the break unwatched.
        feed.play(0, 10)
        // A seek into the unwatched break is sent back to its start at 60 s.
        feed.requestSeek(10, 70)
        val back = feed.await(feed.outputs, "return") { it is AdSkipAction.SeekToReturn }
        assertEquals(sec(60), (back as AdSkipAction.SeekToReturn).streamPosition)

        // A seek past the break is forced to the break's start. The 150 s target is held, so no
        // SeekToAllowed appears yet.
        feed.requestSeek(10, 150)
        val forced = feed.await(feed.outputs, "forced watch") { it is AdSkipAction.SeekToForceWatchAdBreak }
        assertEquals(sec(60), (forced as AdSkipAction.SeekToForceWatchAdBreak).streamPosition)
        assertTrue(feed.outputs.values().none { it is AdSkipAction.SeekToAllowed })

        feed.seek(60)
        // Playing from 60 to 91 s completes the break, which ends at 90 s, and only then is the
        // held 150 s target released.
        feed.play(60, 91)
        val allowed = feed.await(feed.outputs, "seek on after the break") { it is AdSkipAction.SeekToAllowed }
        assertEquals(sec(150), (allowed as AdSkipAction.SeekToAllowed).streamPosition)
        // played from the break's start, each ad starts once
        val started = feed.events.values().filterIsInstance<AdEvent.AdStarted>().map { it.ad.startPosition }
        assertEquals(listOf(sec(60), sec(75)), started)
    }

    @Test
    fun `a seek over an empty break reports it and goes where asked`() {
        // breakSeconds = 0 makes the only break empty.
        feed.load(midrollTimeline(breakSeconds = 0))
        feed.play(0, 10)
        feed.requestSeek(10, 150)
        val allowed = feed.await(feed.outputs, "allowed") { it is AdSkipAction.SeekToAllowed }
        assertEquals(sec(150), (allowed as AdSkipAction.SeekToAllowed).streamPosition)
        // The empty break is reported by its index 0, and the seek still goes where it was asked.
        assertEquals(AdSkipAction.EmptyAdBreakCouldHavePlayed(0), feed.outputs.values().first { it is AdSkipAction.EmptyAdBreakCouldHavePlayed })

        // a seek back behind the break and forward again finds nothing left to watch
        feed.requestSeek(150, 20)
        feed.requestSeek(20, 160)
        feed.await(feed.outputs, "second allowed") { it is AdSkipAction.SeekToAllowed && it.streamPosition == sec(160) }
        // The second seek over the break finds it already handled: still only one report.
        assertEquals(1, feed.outputs.values().count { it is AdSkipAction.EmptyAdBreakCouldHavePlayed })
    }
}
