package com.ralranex.beam.kmp.player.common.extensions

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineItem
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange

fun TimelineItem.contains(positionMs: StreamTime): Boolean {
    val normalizedPosition = positionMs
    // Half-open: the start is inside and the end is not, so adjacent ranges never both match.
    return normalizedPosition >= startTimeMs && normalizedPosition < endTimeMs
}

fun List<TimelineItem>.searchRangeContainingPosition(positionMs: StreamTime): TimelineItem? {
    // The list must be sorted by start and non-overlapping, or the binary search can miss the
    // range.
    val index = binarySearch { range ->
        when {
            // this is the correct range
            range.contains(positionMs) -> 0
            // position is before start of this range: a positive result goes on searching in the lower half
            positionMs < range.startTimeMs -> 1
            // else a negative result goes on searching in the upper half
            else -> -1
        }
    }
    return if (index >= 0) this[index] else null
}

fun TimelineItem.findLeafRange(positionMs: StreamTime): TimelineRange? {
    // Checked once at the top; each step down then relies on the child search to find the
    // containing child.
    if (!contains(positionMs)) return null

    var current: TimelineItem? = this
    // Ends with null when a level has no child holding the position, as in a gap between ranges.
    while (current != null) {
        when (current) {
            is TimelineRange -> {
                return current
            }

            else -> {
                // Search children to find the next containing range
                val nextRange = current.children.searchRangeContainingPosition(positionMs)
                current = nextRange
            }
        }
    }
    return null
}

fun TimelineItem.isAtRangeStart(positionMs: StreamTime): Boolean {
    // Counts as the start within the first 30 ms; earlier positions also return true.
    return positionMs < (startTimeMs + DEFAULT_TOLERANCE)
}

private val DEFAULT_TOLERANCE: Duration = Duration(30)

/**
 * Returns the root [ManifestPeriod] associated with this timeline item.
 * If the item is already a [ManifestPeriod], it returns itself.
 * Returns null if no root can be found.
 */
fun TimelineItem.getRootTimeline(): ManifestPeriod? {
    var current: TimelineItem? = this
    // Walks parent links upward, so a detached item with no ManifestPeriod ancestor gives null.
    while (current != null) {
        if (current is ManifestPeriod) return current
        current = current.parent
    }
    return null
}
