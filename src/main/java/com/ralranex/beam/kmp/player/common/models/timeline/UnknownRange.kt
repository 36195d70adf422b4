/*
 * A simple range of unknown kind whose flagged state mirrors a resolved flag that only this class
 * can set. Its equality requires the same type and then defers to the base comparison.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

class UnknownRange(
    override val parent: TimelineItem?,
    override val children: List<TimelineItem>,
    override val startTimeMs: StreamTime,
    override val durationMs: Duration
) : SimpleRange() {

    var resolved: Boolean = false
        private set

    override val isFlagged get() = resolved

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnknownRange) return false
        return super.equals(other)
    }
}
