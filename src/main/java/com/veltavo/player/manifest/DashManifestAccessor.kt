/*
 * Wraps a parsed DASH manifest and exposes its live flag, period count, period lookups and
 * manifest-level times. Each getter reads the wrapped manifest on every access, so nothing is
 * cached here.
 */
package com.veltavo.player.manifest

import androidx.media3.common.util.Util
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.EventStream
import androidx.media3.exoplayer.dash.manifest.Period

internal class DashManifestAccessor(private val dashManifest: DashManifest) {
    val isDynamic: Boolean

        get() = dashManifest.dynamic

    val periodCount: Int

        get() = dashManifest.periodCount

    /**
     * Util.msToUs multiplies by 1000, so 2500 ms becomes 2_500_000 µs. C.TIME_UNSET is passed
     * through unchanged, so an unknown duration stays unset.
     */
    val durationUs: Long

        get() = Util.msToUs(dashManifest.durationMs)

    val timeShiftBufferDepthUs: Long

        get() = Util.msToUs(dashManifest.timeShiftBufferDepthMs)

    val minBufferTimeUs: Long

        get() = Util.msToUs(dashManifest.minBufferTimeMs)

    /**
     * The manifest already reports period durations in microseconds, so this value is not
     * converted. The index must lie from 0 to periodCount - 1.
     */
    fun getPeriodDurationUs(index: Int): Long {
        return dashManifest.getPeriodDurationUs(index)
    }

    fun getPeriod(index: Int): Period {
        return dashManifest.getPeriod(index)
    }

    fun getEventStreams(period: Period): List<EventStream> {
        return period.eventStreams
    }

    fun getPeriodStartUs(period: Period): Long {
        return Util.msToUs(period.startMs)
    }
}
