/*
 * Common shape of timeline nodes: a start, a duration and children, with an optional parent and
 * annotations that default to empty.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

sealed interface TimelineItem {
    val parent: TimelineItem?
    val startTimeMs: StreamTime
    /**
     * Recomputed on every read from start plus duration.
     */
    val endTimeMs: StreamTime get() = startTimeMs.plus(durationMs)
    val durationMs: Duration
    val annotations: List<Any> get() = emptyList()
    val children: List<TimelineItem>
}
