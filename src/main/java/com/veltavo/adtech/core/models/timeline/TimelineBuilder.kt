/*
 * Turns ad breaks into paired start and complete entries. A break's index is its place after
 * sorting by start position, not its place in the given list, and breaks with equal starts keep
 * their input order because the sort is stable.
 */
package com.veltavo.adtech.core.models.timeline

import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * The timeline entries of [adBreaks], in stream order: a start entry at each break's start and a
 * complete entry at its end, numbered in sequence.
 */
fun buildTimeline(adBreaks: List<AdBreak>): List<TimelineEntry> =
    adBreaks.sortedBy { it.startPosition }.flatMapIndexed { index, adBreak ->
        val end = adBreak.startPosition + adBreak.duration
        // For example, breaks at 600s (60s) and 0s (30s) give sequence 0 at 0s, 1 at 30s, 2 at
        // 600s and 3 at 660s; the trigger, intent and fire times of each entry are equal.
        listOf(
            TimelineEntry.AdBreakEntry(
                TimelineEntry.AdBreakEntry.AdBreakEntryType.START, index, index * 2, adBreak,
                adBreak.startPosition, adBreak.startPosition, adBreak.startPosition
            ),
            TimelineEntry.AdBreakEntry(
                TimelineEntry.AdBreakEntry.AdBreakEntryType.COMPLETE, index, index * 2 + 1, adBreak,
                end, end, end
            ),
        )
    }
