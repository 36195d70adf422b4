/*
 * Runs a CoordinatorFeed with only the range signal and ready signal providers. It loads the
 * midroll timeline, drives the playhead and seeks, and compares the RangeSignals collected from
 * the feed's outputs. Each await blocks until a matching output appears, so the assertions run
 * only after the signals they check have been emitted.
 */
package com.veltavo.adtech.sdk.compat.rangesignaling

import com.veltavo.adtech.core.coordinator.CoordinatorFeed
import com.veltavo.adtech.core.coordinator.midrollTimeline
import com.veltavo.adtech.core.coordinator.sec
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.sdk.compat.readysignaling.ReadySignal
import com.veltavo.adtech.sdk.compat.readysignaling.ReadySignalingProvider
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The range and ready signal modules the compat plugin adds to its coordinator: a ready signal
 * once the stream's metadata loads, then one signal per ad or chapter the playhead enters.
 */
class RangeSignalingTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with a new feed and empty
     * outputs.
     */
    private val feed = CoordinatorFeed(
        listOf(
            ModuleSource.ModuleFactory { RangeSignalProvider(it) },
            ModuleSource.ModuleFactory { ReadySignalingProvider(it) },
        )
    )

    /**
     * Only RangeSignals are kept, which leaves out the ReadySignal and any other outputs.
     */
    private fun signals() = feed.outputs.values().filterIsInstance<RangeSignal>()

    @Test
    fun `ready on loaded metadata, then a signal for each ad and chapter entered`() {
        feed.load(midrollTimeline())
        feed.await(feed.outputs, "ready signal") { it == ReadySignal }
        // Playing from 0 to 100 crosses the 90 s start of the second chapter, so the await below
        // can end.
        feed.play(0, 100)
        feed.await(feed.outputs, "second chapter") { it is RangeSignal.Chapter && it.chapterIndex == 1 }

        // Nothing is signalled before the first real playhead (1 s here, past the first chapter's
        // start); the ads and the next chapter are entered at their starts.
        assertEquals(
            listOf(
                RangeSignal.Chapter(0, sec(0), false),
                RangeSignal.Ad(0, 0, sec(60), true),
                RangeSignal.Ad(1, 0, sec(75), true),
                RangeSignal.Chapter(1, sec(90), true),
            ),
            signals()
        )
    }

    @Test
    fun `a seek into the middle of an ad signals that ad, not at its start`() {
        feed.load(midrollTimeline())
        feed.play(0, 10)
        feed.await(feed.outputs, "first chapter") { it is RangeSignal.Chapter }
        // The seek lands at 80 s, inside the second ad, which starts at 75 s. The signal therefore
        // keeps the ad's 75 s start but carries false, unlike the true of an ad entered at its
        // start.
        feed.seek(80)
        feed.play(80, 82)
        feed.await(feed.outputs, "ad") { it is RangeSignal.Ad }

        assertEquals(RangeSignal.Ad(1, 0, sec(75), false), signals().last())
    }
}
