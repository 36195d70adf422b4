/*
 * Converts between stream positions and content time for a ManifestPeriod, where only
 * ContainerRange children count as content. toContentTime sums container time before the position;
 * toStreamTime adds the content offset to the period start, then shifts it later by each
 * non-container child that starts before it.
 */
package com.ralranex.beam.kmp.player.common.extensions

import com.ralranex.beam.kmp.player.common.core.ContentTime
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ContainerRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod

fun Duration.isZero(): Boolean = this == Duration(0)

fun StreamTime.toContentTime(timeline: ManifestPeriod): ContentTime {
    var timelineTime = this
    // A position before the period start is moved to the first ContainerRange's start, falling
    // back to the period start when there is none.
    if (this < timeline.startTimeMs) {
        timelineTime =
            timeline.children
                .asSequence()
                .filterIsInstance<ContainerRange>()
                .firstOrNull()
                ?.startTimeMs
                ?: timeline.startTimeMs
    }

    var computedContentTime = 0L
    timeline.children
        .asSequence()
        .filterIsInstance<ContainerRange>()
        .takeWhile { it.startTimeMs < timelineTime }
        .forEach {
            val range = it
            computedContentTime +=
                when {
                    // Ranges wholly before the position count in full, and the one it falls in
                    // counts up to it: ranges 0–10000 and 20000–30000 with position 25000 give
                    // 10000 + 5000 = 15000.
                    range.endTimeMs <= timelineTime -> range.durationMs
                    else -> timelineTime - range.startTimeMs
                }.durationMs
        }
    return ContentTime(computedContentTime)
}

fun ContentTime.toStreamTime(timeline: ManifestPeriod): StreamTime {
    var remainder = this
    if (remainder < ContentTime(0)) return timeline.startTimeMs

    val totalDuration = timeline.children
        .asSequence()
        .filterIsInstance<ContainerRange>()
        .sumOf { it.durationMs.durationMs }

    // Content time past the total ContainerRange duration is clamped to that total.
    if (remainder.timeMs > totalDuration) {
        remainder = ContentTime(totalDuration)
    }

    var timelineTime = ContentTime(remainder.timeMs + timeline.startTimeMs.timeMs)

    timeline.children
        .asSequence()
        .filter { it !is ContainerRange }
        .forEach {
            val item = it
            if (item.startTimeMs.timeMs < timelineTime.timeMs) {
                timelineTime += item.durationMs
            } else {
                return StreamTime(timelineTime.timeMs)
            }
        }
    return StreamTime(timelineTime.timeMs)
}
