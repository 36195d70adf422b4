/*
 * Casts the manifest to DashManifest on every call and reads its fields, turning C.TIME_UNSET into
 * 0 and turning missing or out-of-range data into null. The period, event stream and HLS shapes
 * share the sealed ManifestPeriodMetadata type, so callers can branch on one result type.
 */
package com.veltavo.player.manifest.metadata

import androidx.media3.common.C
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.EventStream

/**
 * Reads what the player needs from the manifest ExoPlayer loaded: whether the stream is live, its
 * duration, and per period its wall-clock (program date time) start and its event streams. Only
 * DASH manifests carry this; for other manifests every answer is empty.
 */
class ManifestMetadata(private val manifest: Any) {

    /**
     * A safe cast: any manifest that is not DASH gives null, which every method below turns into
     * false, 0 or null.
     */
    private val dashManifest: DashManifest? get() = manifest as? DashManifest

    fun isLive(): Boolean = dashManifest?.dynamic ?: false

    /** Duration of the whole presentation, 0 while unknown (live streams). */
    fun getDurationMs(): Long = dashManifest?.durationMs?.takeIf { it != C.TIME_UNSET } ?: 0L

    /** The period at [index], or null when the manifest has no such period. */
    fun getPeriod(index: Int): ManifestPeriodMetadata? {
        val dash = dashManifest ?: return null
        // Example: with 2 periods, indexes 0 and 1 resolve, while 2 and -1 give null.
        if (index !in 0 until dash.periodCount) return null
        val period = dash.getPeriod(index)
        // An unset availability start becomes 0. Example: a period that starts 600000 ms into the
        // presentation yields Period(startTimeMs = availability start, durationMs = 600000).
        val availabilityStartMs = dash.availabilityStartTimeMs.takeIf { it != C.TIME_UNSET } ?: 0L
        // Start is the stream's initial PDT, duration the time from it to this period's start.
        return ManifestPeriodMetadata.Period(startTimeMs = availabilityStartMs, durationMs = period.startMs)
    }

    /** The event streams of the last period, which carry the timed metadata of the stream. */
    val timedMetadata: ManifestPeriodMetadata?
        get() = dashManifest?.takeIf { it.periodCount > 0 }
            ?.let { ManifestPeriodMetadata.EventStreams(it.getPeriod(it.periodCount - 1).eventStreams) }

    /**
     * What a manifest says about one period: its place in wall-clock time (DASH period, HLS date
     * range), its DASH event streams or its HLS tags.
     */
    sealed class ManifestPeriodMetadata {
        /**
         * Values are fixed at construction and are read through functions, not properties.
         */
        class Period(private val startTimeMs: Long, private val durationMs: Long) : ManifestPeriodMetadata() {
            fun startTimeMs(): Long = startTimeMs
            fun durationMs(): Long = durationMs
        }

        class EventStreams(private val eventStreams: List<EventStream>) : ManifestPeriodMetadata() {
            fun eventStreams(): List<EventStream> = eventStreams
        }

        class HlsDateRange(private val startTimeMs: Long) : ManifestPeriodMetadata() {
            fun startTimeMs(): Long = startTimeMs
        }

        class HlsTags(private val tags: List<String>) : ManifestPeriodMetadata() {
            fun tags(): List<String> = tags
        }
    }
}
