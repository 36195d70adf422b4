/*
 * Converts a player position within a media item into the period it falls in and the position
 * inside that period, working through reusable Window and Period holders.
 */
package com.veltavo.player.manifest.timeline

import androidx.media3.common.Timeline
import androidx.media3.common.util.Util

internal class TimelinePositionResolver {
    /**
     * These holders are filled in place on each call, so the Window returned by getWindow is
     * overwritten by the next resolve or getWindow call.
     */
    private val period = Timeline.Period()
    private val window = Timeline.Window()
    fun resolvePosition(
        currentTimeline: Timeline,
        currentPeriodIndex: Int,
        currentMediaItemIndex: Int,
        currentPosition: Long
    ): PeriodPosition {
        currentTimeline.getPeriod(currentPeriodIndex, period)
        val currentWindow = getWindow(currentTimeline, currentMediaItemIndex)
        // Returns the period uid and the position inside that period in µs. For example, a 5000 ms
        // position in a single-period window that starts 1_000_000 µs into its period gives
        // 6_000_000 µs, which is then converted back to 6000 ms.
        val currentPeriodTimeMs = currentTimeline.getPeriodPositionUs(
            currentWindow,
            period,
            currentMediaItemIndex,
            Util.msToUs(currentPosition)
        )
        val currentPeriodTimeUs = Util.usToMs(currentPeriodTimeMs.second)
        return PeriodPosition(currentPeriodTimeUs, currentPeriodTimeMs.first)
    }

    fun getWindow(currentTimeline: Timeline, currentMediaItemIndex: Int): Timeline.Window {
        return currentTimeline.getWindow(currentMediaItemIndex, window)
    }

}
