/*
 * Answers questions about ad breaks held in an AdBreakState and builds the AdSkipAction values
 * that act on them. Position checks use the breaks' own start and duration, while seek targets
 * come from the timeline entries. For break timings those are the START and COMPLETE entries,
 * matched by the break's index in allAdBreaks. For chapter edges the nearby chapter entry is used,
 * falling back to the computed position. The factory methods combine these lookups, so they fail
 * wherever a lookup fails.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.hasNonZeroDuration
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent

/** Centralized utility for all AdBreak-related calculations. */
object AdBreakCalculator {

    // Query operations
    fun isEveryAdBreakWatched(state: AdBreakState): Boolean =
        allAdBreaksWatched(state.watchedAdBreakIds, state.allAdBreaks)

    /**
     * Compares only the counts: the ids in the set are not checked against the breaks in the list.
     */
    fun allAdBreaksWatched(watchedAdBreakIds: Set<String>, allAdBreaks: List<AdBreak>): Boolean =
        watchedAdBreakIds.size == allAdBreaks.size

    fun List<AdBreak>.findAdBreakAt(position: MediaPosition): AdBreak? =
        firstOrNull { adBreak ->
            val endPosition = adBreak.startPosition.plus(adBreak.duration)
            // Half-open range: a break at 10000 with duration 5000 covers 10000 through 14999, and
            // a zero-duration break never matches.
            position >= adBreak.startPosition && position < endPosition
        }

    fun AdBreak.findAdBreakCompleteTime(state: AdBreakState): MediaPosition {
        // indexOf gives -1 for a break not in state, and then no timeline entry matches.
        val index = state.allAdBreaks.indexOf(this)

        // Indexing with [0] throws when no COMPLETE entry exists for this break index; if several
        // exist, the first in list order wins.
        val completeEventAt = state.adBreakTimelineEntries
            .filter { it.adBreakIndex == index && it.adBreakEntryType == TimelineEntry.AdBreakEntry.AdBreakEntryType.COMPLETE }
            .map { it.position }[0]

        return completeEventAt
    }

    fun findClosestChapterPosition(
        action: TimelineEntry.ContentItem.ContentItemType,
        closestPosition: MediaPosition,
        chapterEntries: List<TimelineEntry.ContentItem>
    ): MediaPosition {
        // Snaps to the first entry of the given type lying strictly within 1000 of
        // closestPosition, in either direction; with a chapter START at 59500 and closestPosition
        // 60000 the gap is 500, so 59500 is returned, while a gap of exactly 1000 falls back to
        // closestPosition.
        return chapterEntries
            .filter { it.type == action }
            .map { it.position }
            .firstOrNull { chapterPosition -> closestPosition.durationSince(chapterPosition).abs() < Duration(1000L) }
            ?: closestPosition
    }

    fun findNextAdBreak(state: AdBreakState): AdBreak? = findNextUnwatchedAdBreak(
        allAdBreaks = state.allAdBreaks, watchedAdBreakIds = state.watchedAdBreakIds
    )

    fun findNextUnwatchedAdBreak(
        allAdBreaks: List<AdBreak>, watchedAdBreakIds: Set<String>
    ): AdBreak? {
        // With as many watched ids as breaks, null is returned without scanning.
        if (allAdBreaksWatched(watchedAdBreakIds, allAdBreaks)) return null

        // Keeps list order among unwatched midrolls and prefers the first with non-zero duration;
        // an empty break is returned only when no unwatched midroll has duration.
        return allAdBreaks
            .filter { !watchedAdBreakIds.contains(it.id) }
            .filter { it.type == AdBreak.AdBreakType.MIDROLL }
            .partition { hasNonZeroDuration(it) }.let { (nonEmpty, empty) ->
                nonEmpty.firstOrNull() ?: empty.firstOrNull()
            }
    }

    fun AdBreak.findAdBreakStartTime(state: AdBreakState): MediaPosition {
        val index = state.allAdBreaks.indexOf(this)

        // Same lookup as the completion time but for START entries, and it throws the same way
        // when none match.
        val startEventAt = state.adBreakTimelineEntries
            .filter { it.adBreakIndex == index && it.adBreakEntryType == TimelineEntry.AdBreakEntry.AdBreakEntryType.START }
            .map { it.position }[0]

        return startEventAt
    }

    fun MediaPosition.isPositionInAdBreak(allAdBreaks: List<AdBreak>): Boolean {
        return allAdBreaks.any { adBreak ->
            val endPosition = adBreak.startPosition.plus(adBreak.duration)
            this >= adBreak.startPosition && this < endPosition
        }
    }

    /**
     * True only for an AdBreakEvent containing at least one ad whose duration is above zero; every
     * other event type gives false.
     */
    fun PlayerEvent.hasAdWithDuration(): Boolean {
        return when (this) {
            is AdBreakEvent -> adBreak.ads.any { ad ->
                ad.duration > Duration(0L)
            }

            else -> false
        }
    }

    // Find operations
    fun MediaPosition.findAdBreakStartingAt(allAdBreaks: List<AdBreak>): AdBreak? = allAdBreaks
        .filter { this == it.startPosition }
        .firstOrNull()

    // Factory methods
    fun AdBreak.createEmptyAdBreakAction(state: AdBreakState) =
        AdSkipAction.EmptyAdBreakCouldHavePlayed(adBreakIndex = state.allAdBreaks.indexOf(this))

    /**
     * Seeks to this break's timeline START and caps triggers at its COMPLETE entry after the seek,
     * so it throws if either entry is absent.
     */
    fun AdBreak.createWatchDifferentAction(
        triggerTimeCap: MediaPosition, state: AdBreakState
    ) = AdSkipAction.WillSkipAroundStream(
        positionToSeekTo = findAdBreakStartTime(state),
        triggerTimeCapAfterSeeking = findAdBreakCompleteTime(state),
        triggerTimeCap = triggerTimeCap,
        seekReason = SeekReason.WATCH_DIFFERENT
    )

    /**
     * The cap before seeking is the chapter COMPLETE near the break start; no cap is set after
     * seeking.
     */
    fun AdBreak.createSkipAction(
        nextChapterStart: MediaPosition, state: AdBreakState
    ) = AdSkipAction.WillSkipAroundStream(
        positionToSeekTo = nextChapterStart,
        triggerTimeCapAfterSeeking = null,
        triggerTimeCap = findChapterEndAtAdBreak(state),
        seekReason = SeekReason.SKIP
    )

    /**
     * Uses the break's end, start plus duration, as the fallback when no chapter START is within
     * range.
     */
    fun AdBreak.findChapterStartAfterAdBreak(state: AdBreakState): MediaPosition =
        findClosestChapterPosition(
            TimelineEntry.ContentItem.ContentItemType.START,
            startPosition.plus(duration),
            state.chapterTimelineEntries
        )

    fun AdBreak.findChapterEndAtAdBreak(state: AdBreakState): MediaPosition =
        findClosestChapterPosition(
            TimelineEntry.ContentItem.ContentItemType.COMPLETE,
            startPosition,
            state.chapterTimelineEntries
        )
}
