package com.veltavo.adtech.freewheel.videoview.module

import com.damnhandy.uri.template.UriTemplate
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.TimeInterval
import com.veltavo.adtech.common.flaggedItemOf
import com.veltavo.adtech.core.models.PollingIntervals
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlaybackStatus
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.freewheel.videoview.domain.BeaconUrlParameters
import com.veltavo.adtech.freewheel.videoview.domain.buildBeaconUrl
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import kotlin.math.floor

/**
 * Creates the stream of [BeaconAction.SendBeacon] from the [PlaybackEvent]s of [inputEvents]
 * by stateful mapping and filtering
 */
internal fun createBeaconStream(
    inputEvents: Observable<PlayerEvent>,
    urlTemplate: UriTemplate,
    beaconTimeline: PollingIntervals,
    dispatchBeacon: Boolean,
): Observable<BeaconAction.SendBeacon> {
    return inputEvents.ofType(PlaybackEvent::class.java)
        // Drops all events until playback has started
        .skipWhile { it !is PlaybackEvent.Start }
        .ofType(PlaybackEvent.Progress::class.java)
        // Keeps only events with a successful status
        .filter { it.status() is PlaybackStatus.Success }
        // Drops events with an unchanged content position
        .distinctUntilChanged { a, b -> a.position().contentPosition() == b.position().contentPosition() }
        .scan(ScanState(), { prev, current ->
            val newWatchedTime = selectBeacon(prev, current, beaconTimeline)
            // The content position is stored twice, as the last position and as the watched time
            // used by the next timeline check.
            ScanState(
                current.position().contentPosition(),
                when (newWatchedTime) {
                    // The index moves on whenever any beacon is selected, including a five minute
                    // beacon, so a timeline entry can be skipped.
                    null -> prev.searchIndex
                    else -> prev.searchIndex + 1
                },
                current.position().contentPosition(),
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
        .map { it.value() }
}

/**
 * Selects the [TimeInterval] of the timeline to be reported for [next], or null if no beacon is due
 */
private fun selectBeacon(
    prev: ScanState,
    next: PlaybackEvent.Progress,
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
    current: PlaybackEvent.Progress,
    previous: PlaybackEvent.Progress?,
): Boolean {
    // Positions under 300 seconds never produce a five minute beacon.
    if (current.position().contentPosition().seconds() < 300.0) {
        return false
    }

    // With no previous event the floored value is null, so the first event counts as a new second.
    val isANewSecond = previous?.position()?.contentPosition()?.seconds()?.let { floor(it) } !=
        floor(current.position().contentPosition().seconds())
    // Truncation means any position from 600.0 to 600.999 matches, and the new second check stops
    // repeats within that second.
    return current.position().contentPosition().seconds().toLong() % 300L == 0L && isANewSecond
}

/**
 * Checks if the pending timeline entry lies after the previous position, is reached by [next]
 * and [next] has not passed the end of the timeline
 */
private fun hasPendingTimelineEntry(
    prev: ScanState,
    next: PlaybackEvent.Progress,
    timeline: PollingIntervals,
): Boolean = with(timeline.supportedIntervals()) {
    // Guards the index; once every entry has been used, only five minute beacons remain.
    prev.searchIndex <= size - 1 &&
        this.elementAt(prev.searchIndex).compareTo(prev.contentWatched.timeInterval()) > 0 &&
        this.elementAt(prev.searchIndex).compareTo(next.position().contentPosition().timeInterval()) <= 0 &&
        next.position().contentPosition().timeInterval().compareTo(this.last()) <= 0
}
