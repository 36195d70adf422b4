/*
 * Converts one window of player events into a deduplicated stream of ad and chapter range signals.
 * Events are skipped until the first one that shows a real playhead. After that, every event is
 * mapped to an optional signal wrapped in a FlaggedItem. Only present items are kept and
 * unwrapped. Consecutive signals for the same ad or chapter are then collapsed into one. Start
 * events always produce start signals. Playhead snapshots produce a signal only while the playhead
 * lies inside the reported range, and they count as a start when the playhead is within
 * DEFAULT_TIME_TOLERANCE of that range's start.
 */
package com.veltavo.adtech.sdk.compat.rangesignaling

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition.InAd as AdLocation
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition.InChapter as ChapterLocation
import com.veltavo.adtech.core.modules.events.AdEvent.AdStarted
import com.veltavo.adtech.core.modules.events.ChapterEvents.ChapterStarted
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents.PlayheadPaused
import com.veltavo.adtech.core.modules.events.PlayheadEvents.PlayheadProgress
import com.veltavo.adtech.core.modules.events.PlayheadEvents.PlayheadReset
import com.veltavo.adtech.core.modules.events.PlayheadEvents.PlayheadSeeked
import com.veltavo.adtech.core.modules.events.PlayheadEvents.PlayheadTick
import com.veltavo.adtech.core.modules.events.PlayheadEvents.PlayheadSnapshot
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

// Span after a range's start in which a position still counts as the range start
private val DEFAULT_TIME_TOLERANCE = Duration(30L)

// Cut from the end of a range when testing whether a position lies inside it
private val SHORT_TIME_TOLERANCE = Duration(250L)

private fun isPositionInAd(
    chapter: Chapter,
    position: MediaPosition
): Boolean {
    // Without a positive duration the chapter covers everything after its start
    return if (chapter.duration <= Duration(0L)) {
        // The comparison is strict, so a position exactly at the chapter start does not count
        // here. The ranged check below does count it.
        position > chapter.position
    } else {
        (chapter.position to chapter.duration).isPositionInRange(position)
    }
}

private fun isPositionInAdBreak(
    adBreak: LinearAd,
    position: MediaPosition
): Boolean {
    return (adBreak.startPosition to adBreak.duration).isPositionInRange(position)
}

/**
 * The start is inclusive and the end is exclusive, and the end is shortened by
 * SHORT_TIME_TOLERANCE. For example, a start of 1000 with a duration of 5000 gives an end of 5750.
 * So 1000 is inside the range and 5750 is not. A duration of 250 or less leaves an empty range.
 */
private fun Pair<MediaPosition, Duration>.isPositionInRange(position: MediaPosition): Boolean {
    val start = (first)
    val end = (first + second - SHORT_TIME_TOLERANCE)

    return position >= start && position < end
}

/**
 * A progress event at stream position 0 does not count, but any tick, pause or seek does.
 */
private fun indicatesRealPlayhead(s: PlayerEvent): Boolean {
    return s is PlayheadTick ||
        s is PlayheadPaused ||
        s is PlayheadSeeked ||
        (s is PlayheadProgress && s.playhead.streamPosition > MediaPosition(0))
}

/**
 * This is negated for skipWhile. Events are dropped until the first real playhead event, and after
 * that the filter is never checked again.
 */
private val RealPlayheadFilter = { s: PlayerEvent -> !indicatesRealPlayhead(s) }

private val EventToRangeSignalMapper: (PlayerEvent) -> FlaggedItem<RangeSignal> = {
    when {
        // Start events give start signals whatever the playhead position.
        it is AdStarted -> RangeSignal.Ad(it.adIndex, it.adBreakIndex, it.ad.startPosition, true)
        it is ChapterStarted -> RangeSignal.Chapter(it.chapterIndex, it.chapter.position, true)
        // Resets are excluded before snapshots are handled.
        it !is PlayheadReset && it is PlayheadSnapshot -> {
            when (val location = it.adPosition) {
                is AdLocation -> if (isPositionInAdBreak(location.ad, it.playhead.streamPosition)) {
                    RangeSignal.Ad(
                        location.adIndexInBreak,
                        location.adBreakIndex,
                        location.ad.startPosition,
                        it.playhead.streamPosition <= location.ad.startPosition.plus(DEFAULT_TIME_TOLERANCE)
                    )
                } else {
                    null
                }
                is ChapterLocation -> if (isPositionInAd(location.chapter, it.playhead.streamPosition)) {
                    RangeSignal.Chapter(
                        location.chapterIndex,
                        location.chapter.position,
                        it.playhead.streamPosition <= location.chapter.position.plus(DEFAULT_TIME_TOLERANCE)
                    )
                } else {
                    null
                }
                else -> null
            }
        }
        else -> null
    }.toFlaggedItem()
}

private val ContentValueMapper: (FlaggedItem.Present<RangeSignal>) -> RangeSignal = { it.value }

private val RangeSignalEqualityChecker = { a: RangeSignal, b: RangeSignal -> a.isSameBoundary(b) }

/**
 * Repeated signals for one ad or chapter emit only the first. For example, a start signal followed
 * by snapshots inside the same ad gives a single signal. A change of index or of kind emits again.
 */
internal fun Observable<PlayerEvent>.toRangeSignals(): Observable<RangeSignal> = skipWhile(RealPlayheadFilter)
    .map(EventToRangeSignalMapper)
    .ofType<FlaggedItem.Present<RangeSignal>>()
    .map(ContentValueMapper)
    .distinctUntilChanged(RangeSignalEqualityChecker)
