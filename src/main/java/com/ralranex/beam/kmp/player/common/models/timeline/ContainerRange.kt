/*
 * Range under a ManifestPeriod whose children list is filled in by a builder lambda during
 * construction.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime

class ContainerRange(
    override val parent: ManifestPeriod,
    override val startTimeMs: StreamTime,
    override val durationMs: Duration,
    createChildren: TimelineRanges.ContainerChildList.() -> Unit,
) : ParentRange() {
    /**
     * The builder runs with the new list as receiver before children is assigned, so it must not
     * read this container's children.
     */
    override val children = TimelineRanges.ContainerChildList(this).also(createChildren)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContainerRange) return false
        return super.equals(other)
    }
}
