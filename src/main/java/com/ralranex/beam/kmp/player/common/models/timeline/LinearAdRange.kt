/*
 * Childless range for one linear ad in an AdBreak; the suspend getData callback supplies its ad
 * data and is left out of equality and hashing.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.Ad

class LinearAdRange(
    override val parent: AdBreak,
    override val startTimeMs: StreamTime,
    override val durationMs: Duration,
    val linearAdIndex: Int,
    val getData: suspend () -> Ad,
) : SimpleRange() {
    /**
     * This is mutable yet hashed through SimpleRange, so flipping it while the range is stored in
     * a hash-based set or map changes its hash.
     */
    override var isFlagged: Boolean = false
    override val children: List<TimelineItem> = emptyList()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LinearAdRange) return false
        if (!super.equals(other)) return false

        if (linearAdIndex != other.linearAdIndex) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // For example, a base hash of 10 with index 2 gives 312.
        result = 31 * result + linearAdIndex
        return result
    }
}
