/*
 * Childless leaf range inside a ContainerRange with caller-supplied annotations; it starts
 * unflagged and takes its hash from SimpleRange.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

class MarkedRange(
    override val parent: ContainerRange,
    override val startTimeMs: StreamTime,
    override val durationMs: Duration,
    override val annotations: List<Any>,
) : SimpleRange() {
    /**
     * This is mutable and compared in equals and hashCode, so changing it alters the hash of a
     * stored instance.
     */
    override var isFlagged: Boolean = false
    override val children: List<TimelineItem> = emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MarkedRange) return false
        return super.equals(other)
    }
}
