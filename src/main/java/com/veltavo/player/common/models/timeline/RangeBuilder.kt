/*
 * Builder DSL that assembles a timeline tree. Each factory creates a range and hands its child
 * block a builder that is also the child list, with the new range as the children's parent. The
 * tree is therefore linked top-down in one pass.
 */
package com.veltavo.player.common.models.timeline

import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData

/**
 * Builds a [Timeline] and its nested ranges:
 * `timeline(...) { adBreak(...) { linearAd(...) }; chapter(...) }`. Ids are the manifest id
 * followed by the range's start time, so they stay the same across rebuilds of one manifest.
 */
open class RangeBuilder {

    /**
     * The manifest id becomes the timeline's discontinuityId; child ranges take their own
     * manifestId argument for their ids.
     */
    fun timeline(
        manifestId: String,
        startTimeMs: Long,
        durationMs: Long,
        timelineDataBlock: suspend () -> TimelineData,
        initialPlaybackPosition: PlaybackPosition? = null,
        childAction: TimelineBuilder.() -> Unit = {},
    ): Timeline = Timeline(
        discontinuityId = manifestId,
        startTime = startTimeMs,
        duration = durationMs,
        getData = timelineDataBlock,
        createChildren = childAction,
        initialPlaybackPosition = initialPlaybackPosition,
    )

    /** Collects the children of a timeline: ad breaks and chapters, in the order they are added. */
    class TimelineBuilder(private val parent: Range) : ArrayList<Range>() {
        // Appends a break; its ads are built at once, inside the AdBreak constructor, from
        // childAction.
        fun adBreak(
            manifestId: String,
            startTimeMs: Long,
            durationMs: Long,
            timelineDataBlock: suspend () -> AdBreakData?,
            childAction: AdBreakBuilder.() -> Unit = {},
        ) {
            add(AdBreak(rangeId(manifestId, startTimeMs), startTimeMs, durationMs, parent, timelineDataBlock, childAction))
        }

        // Chapters get no children and no data loader.
        fun chapter(manifestId: String, startTimeMs: Long, durationMs: Long) {
            add(Chapter(rangeId(manifestId, startTimeMs), startTimeMs, durationMs, parent))
        }
    }

    /** Collects the linear ads of an ad break. */
    class AdBreakBuilder(private val parent: Range) : ArrayList<Range>() {
        /**
         * adIndex is stored as given; nothing here numbers the ads.
         */
        fun linearAd(
            manifestId: String,
            startTimeMs: Long,
            durationMs: Long,
            adIndex: Int,
            timelineDataBlock: suspend () -> LinearAdData?,
        ) {
            add(LinearAd(rangeId(manifestId, startTimeMs), startTimeMs, durationMs, parent, adIndex, timelineDataBlock))
        }
    }

    companion object {
        /**
         * Example: manifest "m1" and start 30000 give "m1-30000". Ranges of one manifest that
         * share a start time get equal ids.
         */
        private fun rangeId(manifestId: String, startTimeMs: Long) = "$manifestId-$startTimeMs"
    }
}
