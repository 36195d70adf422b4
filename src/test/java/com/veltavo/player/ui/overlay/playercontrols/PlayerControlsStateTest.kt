/*
 * Checks the controls' auto-hide timer and the scrubber's skip logic using RxJava virtual time, so
 * no real waiting happens. Every delay is driven by the shared TestScheduler through advance().
 * advance() also drains the main looper, so anything posted there has run before the assertions.
 * From the numbers below, the timeout is 5000 ms and one skip is 10 000 ms.
 */
package com.veltavo.player.ui.overlay.playercontrols

import android.os.Looper
import com.veltavo.player.ui.overlay.playercontrols.utils.AutoHideTimer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The controls' auto-hide timer and the scrubber state that the skip buttons read.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerControlsStateTest {

    /**
     * Every request for RxJava's computation scheduler returns this TestScheduler. The timer's
     * delays only pass when advance() moves the clock. tearDown() must reset the plugins, or later
     * tests would keep this handler.
     */
    private val clock = TestScheduler().also { scheduler -> RxJavaPlugins.setComputationSchedulerHandler { scheduler } }
    private val config = PlayerControlsOverlayConfig(backButtonClickListener = {})

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun advance(ms: Long) {
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        // Moving the virtual clock alone is not enough. Work that a scheduled task posts to the
        // main looper only runs when the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `auto-hide fires once after the configured delay, a restart pushes it back and cancel stops it`() {
        var hides = 0
        // The timeout comes from the default overlay config. The steps below show it is 5000 ms.
        val timer = AutoHideTimer(config.autoHideOverlayTimeoutMs).apply { setCallback { hides++ } }

        timer.start()
        // The first start() is at 0 and is restarted at 4000. The hide then comes at 4000 + 5000 =
        // 9000, not at 5000, so no hide has happened by 8000.
        advance(4000)
        timer.start()
        advance(4000)
        assertEquals(0, hides)
        advance(1000)
        assertEquals(1, hides)
        // Another 10 s passes with no further hide, so one start() leads to at most one hide.
        advance(10_000)
        assertEquals(1, hides)

        // A start() followed at once by cancelTimer() leaves nothing pending, even after 10 s.
        timer.start()
        timer.cancelTimer()
        advance(10_000)
        assertEquals(1, hides)
        // The timer stays usable after a cancel.
        timer.start()
        // A fresh start() after the cancel fires exactly 5000 ms later.
        advance(5000)
        assertEquals(2, hides)
    }

    @Test
    fun `skip targets clamp to the stream and skipping is allowed only a full skip away from either end`() {
        val state = ScrubberState(config)
        // With the playhead at 4000, the forward target is 4000 + 10 000 = 14 000. The back target
        // would be −6000, so it is clamped to 0. Skipping back is refused because the playhead is
        // less than one skip from the start.
        state.updatePlayback(duration = 60_000, playheadMs = 4000)
        assertEquals(0L, state.skipBackPosition)
        assertEquals(14_000L, state.skipForwardPosition)
        assertFalse(state.canSkipBackward())
        assertTrue(state.canSkipForward())

        // A scrub target takes the playhead's place. Forward is 55 000 + 10 000 = 65 000, clamped
        // to the 60 000 duration. Back is 45 000. Forward is refused because only 5000 ms remain.
        state.setScrubPosition(55_000)
        assertEquals(60_000L, state.skipForwardPosition)
        assertEquals(45_000L, state.skipBackPosition)
        assertTrue(state.canSkipBackward())
        assertFalse(state.canSkipForward())

        // A playback update drops the scrub target back to the playhead.
        state.updatePlayback(duration = 60_000, playheadMs = 10_000)
        // After the update the targets again come from the 10 000 playhead, so forward is 20 000.
        assertEquals(20_000L, state.skipForwardPosition)
        // At exactly one skip (10 000) from the start, skipping back is still refused. The margin
        // must be strictly greater than one skip.
        assertFalse(state.canSkipBackward())
    }
}
