/*
 * Models an ad break as a parent range inside a manifest period. It holds the break's index, its
 * placement type, a suspending data loader and children built at construction. Equality and
 * hashing combine the parent range's own checks with index and type.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdBreakData

class AdBreak(
    override val parent: ManifestPeriod,
    override val startTimeMs: StreamTime,
    override val durationMs: Duration,
    val adBreakIndex: Int,
    val type: AdBreakType,
    val getData: suspend () -> AdBreakData,
    val createChildren: TimelineRanges.AdBreakChildList.() -> Unit,
) : ParentRange() {
    /**
     * The builder lambda runs on the new list during construction, so children exist before the
     * constructor returns; getData is never called here.
     */
    override val children = TimelineRanges.AdBreakChildList(this).also(createChildren)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdBreak) return false
        // Delegating to ParentRange first keeps equals consistent with hashCode below, which also
        // starts from super.hashCode().
        if (!super.equals(other)) return false

        // Equality ignores getData and createChildren; two breaks match by timing, children, index
        // and type.
        if (adBreakIndex != other.adBreakIndex) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Example: with a super hash of h, index 2 and a type hash of t, the result is 31 * (31 *
        // h + 2) + t.
        result = 31 * result + adBreakIndex
        result = 31 * result + type.hashCode()
        return result
    }
}
