/*
 * Represents a stretch of the timeline as either an ad break or a chapter, each tagged with its
 * index and exposing the position it covers as range.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.modules.events.CapabilityFilter
import com.veltavo.adtech.core.modules.events.ChapterPositioned

sealed class Segment {
    abstract val range: MediaPosition

    data class AdBreakSegment(
        override val adBreakIndex: Int,
        override val adBreak: AdBreak
    ) : Segment(), CapabilityFilter {
        /**
         * Comes from the break's start position, so the break's other data never affects equality.
         */
        override val range: MediaPosition = adBreak.startPosition

        // Equality only looks at the index and the covered range.
        override fun equals(other: Any?): Boolean =
            other is AdBreakSegment && adBreakIndex == other.adBreakIndex && range == other.range

        /**
         * Uses the same two fields as equals, so equal segments hash alike; for example, index 2
         * with a range hash of 40 gives 42.
         */
        override fun hashCode(): Int = adBreakIndex + range.hashCode()
    }

    data class ChapterSegment(
        override val chapterIndex: Int,
        override val chapter: Chapter
    ) : Segment(), ChapterPositioned {
        override val range: MediaPosition = chapter.position

        // Equality only looks at the index and the covered range.
        override fun equals(other: Any?): Boolean =
            other is ChapterSegment && chapterIndex == other.chapterIndex && range == other.range

        override fun hashCode(): Int = chapterIndex + range.hashCode()
    }
}
