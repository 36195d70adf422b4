package com.veltavo.player.manifest

import androidx.media3.exoplayer.dash.manifest.c
import androidx.media3.exoplayer.dash.manifest.f
import androidx.media3.exoplayer.dash.manifest.g

/**
 * Read-only view over the DASH manifest. Each member passes one field or call straight through,
 * with no unit conversion or bounds checking of its own.
 */
internal class DashManifestAccessor(private val dashManifest: c) {
    val isDynamic: Boolean

        get() = dashManifest.d

    val periodCount: Int

        get() = dashManifest.d()

    val durationUs: Long

        get() = dashManifest.a

    val timeShiftBufferDepthUs: Long

        get() = dashManifest.g

    val minBufferTimeUs: Long

        get() = dashManifest.e

    fun getPeriodDurationUs(index: Int): Long {
        return dashManifest.f(index)
    }

    fun getPeriod(index: Int): g {
        return dashManifest.getPeriod(index)
    }

    fun getEventStreams(period: g): List<f> {
        return period.eventStreams
    }

    fun getPeriodStartUs(period: g): Long {
        return period.b
    }
}
