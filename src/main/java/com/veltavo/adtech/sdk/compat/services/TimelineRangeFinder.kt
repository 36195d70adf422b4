/*
 * Finds the timeline range that covers a range signal's time offset. findRange sends ad signals to
 * a two-level search through ad breaks and then their children. It sends chapter signals to a
 * search of the timeline's top-level children.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.sdk.compat.rangesignaling.RangeSignal
import com.veltavo.player.common.models.timeline.Range
import com.veltavo.player.common.models.timeline.Timeline

// The range's end is exclusive.
internal fun Range.containsPosition(
    position: MediaPosition,
): Boolean {
    val positionMs = position.millis
    // With start 1000 and duration 500, positions 1000 through 1499 match and 1500 does not.
    return startTime <= positionMs && (startTime + duration) > positionMs
}

internal fun findAdBreakRange(
    timeline: Timeline,
    adCompatRange: RangeSignal.Ad,
): Range? {
    // Only the first ad break containing the offset is searched. If its children are null, or none
    // of them contains the offset, the result is null even when a later break would match.
    return timeline.adBreaks.firstOrNull { adBreak ->
        adBreak.containsPosition(
            adCompatRange.timeOffset
        )
    }?.children?.firstOrNull { adBreakRange ->
        adBreakRange.containsPosition(
            adCompatRange.timeOffset
        )
    }
}

internal fun findChapterRange(
    timeline: Timeline,
    chapterCompatRange: RangeSignal.Chapter,
): Range? {
    // Returns the first top-level child that contains the offset, or null if none does.
    return timeline.children.firstOrNull { range ->
        range.containsPosition(
            chapterCompatRange.timeOffset
        )
    }
}

internal fun findRange(timeline: Timeline, compatRange: RangeSignal): Range? {
    return when (compatRange) {
        is RangeSignal.Ad -> findAdBreakRange(timeline, compatRange)
        is RangeSignal.Chapter -> findChapterRange(timeline, compatRange)
    }
}
