/*
 * Builds the timeline range tree. createPeriod makes a ManifestPeriod, and three list classes act
 * as builder receivers for periods, ad breaks and containers. Each list holds its owning range as
 * parent and delegates read access to a mutable backing list. Its add methods create a child with
 * that parent and append it in call order. The copy methods rebuild existing ad breaks and unknown
 * ranges under a new period.
 */
package com.ralranex.beam.kmp.player.common.models.timeline

import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.Ad
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.AdBreakData
import com.ralranex.beam.kmp.player.common.models.timeline.vastdata.VastAdData

class TimelineRanges {

    /**
     * Forwards its arguments, in the same order, to ManifestPeriod's constructor.
     */
    fun createPeriod(
        startTimeMs: StreamTime,
        durationMs: Duration,
        anchorUtcTimeMs: StreamTime,
        isManifestTypeDynamic: Boolean,
        getData: suspend () -> VastAdData,
        createChildren: TimelineRanges.PeriodChildList.() -> Unit,
    ) = ManifestPeriod(
        startTimeMs,
        durationMs,
        anchorUtcTimeMs,
        isManifestTypeDynamic,
        getData,
        createChildren
    )

    class AdBreakChildList(
        val parent: AdBreak,
        internal val children: MutableList<TimelineItem> = mutableListOf()
    ) : List<TimelineItem> by children {

        // Public here, unlike in the other two lists, so an already built TimelineItem can be
        // appended as is.
        fun addChild(range: TimelineItem) {
            children.add(range)
        }

        fun addLinearAdRange(
            startTimeMs: StreamTime,
            durationMs: Duration,
            linearAdIndex: Int,
            getData: suspend () -> Ad
        ) {
            // linearAdIndex is passed through unchanged, and nothing checks it against the
            // children already added.
            addChild(LinearAdRange(parent, startTimeMs, durationMs, linearAdIndex, getData))
        }
    }

    class ContainerChildList(
        val parent: ContainerRange,
        val children: MutableList<TimelineItem> = mutableListOf()
    ) : List<TimelineItem> by children {

        private fun addChild(range: TimelineItem) {
            children.add(range)
        }

        fun addAnnotatedRange(
            startTimeMs: StreamTime,
            durationMs: Duration,
            annotations: List<Any>
        ) = addChild(AnnotatedRange(parent, startTimeMs, durationMs, annotations))

        /**
         * Takes the same arguments as addAnnotatedRange, and only the type of range created
         * differs.
         */
        fun addMarkedRange(
            startTimeMs: StreamTime,
            durationMs: Duration,
            annotations: List<Any>
        ) = addChild(MarkedRange(parent, startTimeMs, durationMs, annotations))
    }

    /**
     * children is internal, so code outside the module can add only through the methods below.
     */
    class PeriodChildList(
        val parent: ManifestPeriod,
        internal val children: MutableList<TimelineItem> = mutableListOf()
    ) : List<TimelineItem> by children {

        private fun addChild(range: TimelineItem) {
            children.add(range)
        }

        fun addAdBreak(
            startTimeMs: StreamTime,
            durationMs: Duration,
            adBreakIndex: Int,
            type: AdBreakType,
            getData: suspend () -> AdBreakData,
            createChildren: AdBreakChildList.() -> Unit
        ) {
            // The child builder is passed on, not run here, and the AdBreak receives this period
            // as parent.
            addChild(
                AdBreak(
                    parent,
                    startTimeMs,
                    durationMs,
                    adBreakIndex,
                    type,
                    getData,
                    createChildren
                )
            )
        }

        fun addContainer(
            startTimeMs: StreamTime,
            durationMs: Duration,
            createChildren: ContainerChildList.() -> Unit
        ) {
            addChild(ContainerRange(parent, startTimeMs, durationMs, createChildren))
        }

        // Adds a copy of the given ad break, re-parented under this period
        fun addAdBreakCopy(adBreak: AdBreak) {
            // Passes the original's getData and createChildren along, so the copy is built from
            // the same builder under the new parent, and the source ad break is left as it was.
            addChild(
                AdBreak(
                    parent,
                    adBreak.startTimeMs,
                    adBreak.durationMs,
                    adBreak.adBreakIndex,
                    adBreak.type,
                    adBreak.getData,
                    adBreak.createChildren
                )
            )
        }

        // Adds a copy of the given unknown range, re-parented under this period
        fun addUnknownRangeCopy(unknownRange: UnknownRange) {
            // The children list is passed as is, not rebuilt, so the copy and the source share it,
            // and those children keep whatever parent they already had.
            addChild(
                UnknownRange(
                    parent,
                    unknownRange.children,
                    unknownRange.startTimeMs,
                    unknownRange.durationMs
                )
            )
        }
    }
}
