/*
 * Models a manifest period on the stream timeline as a parent range. Its children are built once,
 * at construction, and its equality adds the anchor time and the dynamic flag to the base range
 * comparison.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.VastAdData

class ManifestPeriod(
    override val startTimeMs: StreamTime,
    override val durationMs: Duration,
    val anchorUtcTimeMs: StreamTime,
    val isManifestTypeDynamic: Boolean,
    val getData: suspend () -> VastAdData,
    createChildren: TimelineRanges.PeriodChildList.() -> Unit
) : ParentRange() {

    override val children: List<TimelineItem>

    override var parent: TimelineItem? = null

    init {
        // Runs the builder against a list that holds this period as parent, so each child it adds
        // points back here.
        children = TimelineRanges.PeriodChildList(this).apply(createChildren)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ManifestPeriod) return false
        if (!super.equals(other)) return false
        // getData is not compared, so periods that differ only in their data source are equal.
        return anchorUtcTimeMs == other.anchorUtcTimeMs && isManifestTypeDynamic == other.isManifestTypeDynamic
    }

    override fun hashCode(): Int =
        (super.hashCode() * 31 + anchorUtcTimeMs.hashCode()) * 31 + isManifestTypeDynamic.hashCode()
}
