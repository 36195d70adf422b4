/*
 * Models a stream timeline as the root of a range tree, with children built once at construction
 * by running createChildren on a TimelineBuilder given this instance. Ad breaks are picked from
 * those children, and their start times are lazily mapped into content time, which leaves out time
 * covered by earlier non-chapter ranges.
 */
package com.veltavo.player.common.models.timeline

import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import com.veltavo.player.utils.log.PlayerLogger

class Timeline(
    val discontinuityId: String,
    override val startTime: Long,
    override val duration: Long,
    val windowStartTimeMs: Long? = null,
    val isManifestTypeDynamic: Boolean = false,
    val getData: suspend () -> TimelineData,
    val createChildren: RangeBuilder.TimelineBuilder.() -> Unit,
    val initialPlaybackPosition: PlaybackPosition? = null,
) : Range {

    override val parent: Range? = null

    override val children: List<Range> = RangeBuilder.TimelineBuilder(this).apply(createChildren)

    val adBreaks: List<AdBreak> = children.filterIsInstance<AdBreak>()

    /**
     * Computed and logged only on first access; pairs each ad break with its start in content
     * time.
     */
    val adBreaksWithContentTimeStarts by lazy {
        adBreaks.mapIndexed { index, adBreak ->
            val startTimeInContentTime = getAdBreakStartInContentTime(adBreak.startTime)
            PlayerLogger.debug("adBreak $index, start in stream time: ${adBreak.startTime}, in content time: $startTimeInContentTime")
            adBreak to startTimeInContentTime
        }
    }

    /**
     * Converts a stream-time position into content time by subtracting the parts of
     * all non-chapter ranges that begin before it.
     */
    private fun getAdBreakStartInContentTime(startTime: Long): Long {
        // takeWhile stops at the first non-chapter range starting at or after startTime, so
        // children are expected in start-time order; the strict comparison leaves out a break's
        // own range. Example: a break at 100 lasting 30 and a target of 200 subtract 30, giving
        // 170; a target of 110 inside that break subtracts 10, giving 100.
        val timeToSubtractFromAdBreakStartTime = children
            .asSequence()
            .filter {
                it !is Chapter
            }
            .takeWhile { range ->
                range.startTime < startTime
            }.fold(0L) { totalTimeToSubtract, range ->
                if (range.endTime <= startTime) totalTimeToSubtract + range.duration
                else totalTimeToSubtract + (startTime - range.startTime)
            }

        return startTime - timeToSubtractFromAdBreakStartTime
    }

    companion object {
        /**
         * Zero duration and no children, so adBreaks is empty.
         */
        val empty: Timeline = Timeline(
            discontinuityId = "",
            startTime = 0,
            duration = 0,
            windowStartTimeMs = null,
            getData = { TimelineData.empty },
            createChildren = { }
        )
    }
}
