/*
 * Describes a stream timeline as its ad breaks plus the entries forecast from them, and offers one
 * shared timeline for when nothing is known yet.
 */
package com.veltavo.adtech.core.models.timeline

import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * The coordinator's timeline of a stream: its ad breaks and the timeline entries forecast for it.
 */
interface Timeline2 {
    val adBreaks: List<AdBreak>
    val forecastTimeline: List<TimelineEntry>

    /** The timeline's entries, in stream order. */
    val entries: List<TimelineEntry>
        get() = forecastTimeline

    /**
     * EMPTY is created once and reused, so every call to empty() returns the identical object.
     */
    companion object {
        private val EMPTY: Timeline2 = object : Timeline2 {
            override val adBreaks: List<AdBreak> = emptyList()
            override val forecastTimeline: List<TimelineEntry> = emptyList()

            // Logs print Timeline2.empty instead of an object hash.
            override fun toString(): String = "Timeline2.empty"
        }

        /**
         * The timeline before any is known: no breaks, no entries; always the same instance.
         */
        fun empty(): Timeline2 = EMPTY
    }
}
