package com.veltavo.player.timelinemanager

import com.veltavo.player.common.models.timeline.Range
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineItem

/**
 * Check if this player range overlaps with the provided timeline manager range
 */
private fun Range.overlapsRange(timelineManagerRange: TimelineItem): Boolean {
    // Both bounds are inclusive, so ranges that only touch at an endpoint count as overlapping.
    return timelineManagerRange.endTimeMs.timeMs >= startTime && timelineManagerRange.startTimeMs.timeMs <= endTime
}

/**
 * Find the closest range, starting from this one and descending into its children, that overlaps with the given
 * [TimelineItem]. If no matching range is found, then `null` will be returned instead
 */
internal fun Range.findLeafRangeContaining(timelineManagerRange: TimelineItem): Range? {
    // The root is checked first because the loop below only tests children, never the starting
    // range itself.
    if (!overlapsRange(timelineManagerRange)) {
        return null
    }

    var currentRange: Range? = this

    while (currentRange != null) {
        if (currentRange.children.isEmpty()) {
            return currentRange
        }

        // Only the first overlapping child is followed, so when siblings share a boundary the
        // earlier one wins; no overlapping child ends the walk with null.
        currentRange = currentRange.children.firstOrNull { child ->
            child.overlapsRange(timelineManagerRange)
        }
    }

    return null
}
