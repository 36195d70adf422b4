/*
 * Permanently flagged, childless leaf range inside a ContainerRange that carries caller-supplied
 * annotations; its hash is inherited from SimpleRange.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

class AnnotatedRange(
    override val parent: ContainerRange,
    override val startTimeMs: StreamTime,
    override val durationMs: Duration,
    override val annotations: List<Any>,
) : SimpleRange() {
    override val isFlagged: Boolean = true
    override val children: List<TimelineItem> = emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The same-class check comes first, so a MarkedRange with identical fields and annotations
        // stays unequal even once it is flagged.
        if (other !is AnnotatedRange) return false
        return super.equals(other)
    }
}
