package com.veltavo.adtech.freewheel.videoview.module

import com.damnhandy.uri.template.UriTemplate
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.TimeInterval
import com.veltavo.adtech.common.flaggedItemOf
import com.veltavo.adtech.common.timeInterval
import com.veltavo.adtech.core.models.PollingIntervals
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.modules.events.LifecycleEvents
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.freewheel.videoview.domain.BeaconUrlParameters
import com.veltavo.adtech.freewheel.videoview.domain.buildBeaconUrl
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import kotlin.math.floor

/**
 * Creates the stream of [BeaconAction.SendBeacon] from the playhead events of [inputEvents]
 * by stateful mapping and filtering
 */
internal fun createBeaconStream(
    inputEvents: Observable<PlayerEvent>,
    urlTemplate: UriTemplate,
    beaconTimeline: PollingIntervals,
    dispatchBeacon: Boolean,
): Observable<BeaconAction.SendBeacon> {
    return inputEvents
        // Drops all events until playback has started
        .skipWhile { it !is LifecycleEvents.Started }
        .ofType(PlayheadEvents.PlayheadSnapshot::class.java)
        // Keeps only the playhead moving on (ticks and progress), not pauses or seeks
        .filter { it is PlayheadEvents.PlayheadTick || it is PlayheadEvents.PlayheadProgress }
        // Drops events with an unchanged content position
        .distinctUntilChanged { a, b -> a.playbackPosition.contentPosition == b.playbackPosition.contentPosition }
        .scan(ScanState(), { prev, current ->
            val newWatchedTime = selectBeacon(prev, current, beaconTimeline)
            // The content position is stored twice, as the last position and as the watched time
            // used by the next timeline check.
            ScanState(
                current.contentWatched(),
                when (newWatchedTime) {
                    // The index moves on whenever any beacon is selected, including a five minute
                    // beacon, so a timeline entry can be skipped.
                    null -> prev.searchIndex
                    else -> prev.searchIndex + 1
                },
                current.contentWatched(),
                current,
                BeaconUrlParameters(contentWatched = newWatchedTime),
            )
        })
        .map { state ->
            flaggedItemOf(
                buildBeaconUrl(state.urlParameters, urlTemplate).let {
                    // Yields null when there is no URL; the flagged item and the ofType filter
                    // below then drop that state, so only due beacons are emitted.
                    createBeaconSentEvent(state.progressEvent, it, dispatchBeacon)
                },
            )
        }
        .ofType<FlaggedItem.Present<BeaconAction.SendBeacon>>()
        .map { it.value }
}

/**
 * Selects the [TimeInterval] of the timeline to be reported for [next], or null if no beacon is due
 */
private fun selectBeacon(
    prev: ScanState,
    next: PlayheadEvents.PlayheadSnapshot,
    timeline: PollingIntervals,
): TimeInterval? {
    // Assumes the intervals are ascending with at least one entry; last() throws on an empty list.
    val intervals = timeline.supportedIntervals()
    return when {
        // The five minute beacon takes precedence and reports the last timeline entry.
        isBeaconDue(next, prev.progressEvent) -> intervals.last()
        // The pending entry is at the search index, one past each beacon sent so far.
        hasPendingTimelineEntry(prev, next, timeline) -> intervals.elementAt(prev.searchIndex)
        else -> null
    }
}

/**
 * Checks if the content position of [current] is a new whole second that is a multiple of five minutes,
 * starting at five minutes.
 */
private fun isBeaconDue(
    current: PlayheadEvents.PlayheadSnapshot,
    previous: PlayheadEvents.PlayheadSnapshot?,
): Boolean {
    // Positions under 300 seconds never produce a five minute beacon.
    if (current.playbackPosition.contentPosition.seconds < 300.0) {
        return false
    }

    // With no previous event the floored value is null, so the first event counts as a new second.
    val isANewSecond = previous?.playbackPosition?.contentPosition?.seconds?.let { floor(it) } !=
        floor(current.playbackPosition.contentPosition.seconds)
    // Truncation means any position from 600.0 to 600.999 matches, and the new second check stops
    // repeats within that second.
    return current.playbackPosition.contentPosition.seconds.toLong() % 300L == 0L && isANewSecond
}

/**
 * Checks if the pending timeline entry lies after the previous position, is reached by [next]
 * and [next] has not passed the end of the timeline
 */
private fun hasPendingTimelineEntry(
    prev: ScanState,
    next: PlayheadEvents.PlayheadSnapshot,
    timeline: PollingIntervals,
): Boolean = with(timeline.supportedIntervals()) {
    // Guards the index; once every entry has been used, only five minute beacons remain.
    prev.searchIndex <= size - 1 &&
        this.elementAt(prev.searchIndex).compareTo(prev.lowerSearchBound.timeInterval()) > 0 &&
        this.elementAt(prev.searchIndex).compareTo(next.playbackPosition.contentPosition.timeInterval()) <= 0 &&
        next.playbackPosition.contentPosition.timeInterval().compareTo(this.last()) <= 0
}

/** The content watched at a playhead event: its content position. */
private fun PlayheadEvents.PlayheadSnapshot.contentWatched(): Duration = Duration(playbackPosition.contentPosition.millis)
