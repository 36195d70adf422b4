package com.veltavo.player.manifest.timeline

import androidx.media3.common.r1
import androidx.media3.common.util.w0

internal class TimelinePositionResolver {
    /**
     * Both holders are reused across calls. A window returned by getWindow is overwritten by the
     * next call, so instances should not be shared between threads.
     */
    private val period = r1.b()
    private val window = r1.d()
    fun resolvePosition(
        currentTimeline: r1,
        currentPeriodIndex: Int,
        currentMediaItemIndex: Int,
        currentPosition: Long
    ): PeriodPosition {
        // Fills the shared period holder before the position lookup below reads it.
        currentTimeline.getPeriod(currentPeriodIndex, period)
        val currentWindow = getWindow(currentTimeline, currentMediaItemIndex)
        val currentPeriodTimeMs = currentTimeline.getPeriodPositionUs(
            currentWindow,
            period,
            currentMediaItemIndex,
            w0.Q0(currentPosition)
        )
        val currentPeriodTimeUs = w0.y1(currentPeriodTimeMs.second)
        return PeriodPosition(currentPeriodTimeUs, currentPeriodTimeMs.first)
    }

    fun getWindow(currentTimeline: r1, currentMediaItemIndex: Int): r1.d {
        return currentTimeline.getWindow(currentMediaItemIndex, window)
    }

}
