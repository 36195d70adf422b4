/*
 * Helpers that relate video annotations and periods to timeline ranges. Durations and end times
 * come from plain subtraction and addition. The two containment checks first convert stream-time
 * bounds into content time through a timeline, then compare inclusively.
 */
package com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.extensions

import com.ralranex.beam.kmp.player.common.core.ContentTime
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.getRootTimeline
import com.ralranex.beam.kmp.player.common.extensions.toContentTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineItem
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoAnnotation
import com.ralranex.beam.kmp.player.timelineprovider.videocontenttimelineprovider.static.model.VideoPeriod

fun VideoAnnotation.durationMs(): Duration {
    return endTimeMs - startTimeMs
}

fun VideoPeriod.endTimeMs(): ContentTime {
    return startTimeMs + durationMs
}

fun VideoAnnotation.isBetween(
    timeline: ManifestPeriod,
    rangeStartTimeMs: StreamTime,
    rangeEndTimeMs: StreamTime
): Boolean {
    // Both bounds are converted with the same timeline, so only content times are compared; e.g.
    // an annotation at 10000–15000 passes for a range converting to 5000–20000 but fails for
    // 12000–20000.
    val relativeStartTimeMs = rangeStartTimeMs.toContentTime(timeline)
    val relativeEndTimeMs = rangeEndTimeMs.toContentTime(timeline)

    return startTimeMs >= relativeStartTimeMs &&
            endTimeMs <= relativeEndTimeMs
}

fun VideoPeriod.overlaps(range: TimelineItem): Boolean {
    // True only when the whole period, start through endTimeMs(), lies inside the range's bounds;
    // partial overlap gives false, as does a range with no root timeline.
    val rangeTimeline = range.getRootTimeline() ?: return false
    val newRangeStartTimeMs = range.startTimeMs.toContentTime(rangeTimeline)
    val newRangeEndTimeMs = range.endTimeMs.toContentTime(rangeTimeline)
    return startTimeMs >= newRangeStartTimeMs &&
            endTimeMs() <= newRangeEndTimeMs
}
