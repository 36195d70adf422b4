/*
 * Holds the mutable ad-skip bookkeeping for one stream, which AdBreakCalculator reads and callers
 * update in place. Breaks are tracked two ways: watchedAdBreakIds by break id and watchedSlots by
 * position in allAdBreaks. Timeline entries refer to breaks by that same position, so both lists
 * must stay in step with allAdBreaks.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.core.models.StreamPosition
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry

/**
 * The ad skip state.
 * @property allAdBreaks - All the ad breaks this movie has.
 * @property adBreakTimelineEntries - All the AdBreak related timeline entries.
 *                     For example to work out Ad Break completion time
 */
data class AdBreakState(
    var streamType: StreamType = StreamType.VOD,
    var allAdBreaks: List<AdBreak> = emptyList(),
    var watchedAdBreakIds: MutableSet<String> = mutableSetOf(),
    var adBreakTimelineEntries: List<TimelineEntry.AdBreakEntry> = emptyList(),
    var chapterTimelineEntries: List<TimelineEntry.ContentItem> = emptyList(),
    var watchedSlots: MutableSet<Int> = mutableSetOf(),
    var slotBeingWatched: Int? = null,
    var desiredSeekTime: StreamPosition? = null
) {

    /**
     * Prints one line per break, labelled with its list index, and marks breaks whose id is
     * watched and slots whose index is watched.
     */
    override fun toString() = buildString {
        appendLine()
        append(" Ad Breaks: ${allAdBreaks.size}")

        allAdBreaks.forEach { singleBreak ->
            val id = allAdBreaks.indexOf(singleBreak)
            val watchedBreak = watchedAdBreakIds.contains(singleBreak.id)
            val watchedSlot = watchedSlots.contains(allAdBreaks.indexOf(singleBreak))
            append("\n $id : $singleBreak")
            if (watchedBreak) append("\n   - BREAK watched")
            if (watchedSlot) append("\n   - SLOT watched")
        }
    }
}
