/*
 * Folds positioned playback events, each paired with a timeline state, into a running BrainState.
 * The reducer carries sticky settings forward and derives the playback event with accumulated ad
 * and content time. It also derives the stream position, the player state and ad break node, and
 * the timeline entries passed since the last state. Each result becomes the existing state for the
 * next event. Seek, refresh and timeline-index flags stored in one state steer how the next event
 * is reduced.
 */
package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.extensions.withLatestPair
import com.veltavo.adtech.core.coordinator.CoordinatorConfig
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.AudioLanguageChangedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.BufferingEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.ClosedCaptionsChangedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.ExitEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.FullScreenChangedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.PauseEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.PlayEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.PlayerErroredEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.SeekedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.SeekingEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.StreamCompleteEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.StreamQualityChangedEvent
import com.veltavo.adtech.core.coordinator.events.PositionedEvent
import com.veltavo.adtech.core.coordinator.helpers.BrainState
import com.veltavo.adtech.core.coordinator.helpers.PlayerStateData
import com.veltavo.adtech.core.coordinator.helpers.TimelineState
import com.veltavo.adtech.core.coordinator.helpers.createInitialBrainState
import com.veltavo.adtech.core.coordinator.helpers.createPlaybackEvent
import com.veltavo.adtech.core.coordinator.helpers.resolveAdBreakNode
import com.veltavo.adtech.core.coordinator.helpers.resolvePlayerState
import com.veltavo.adtech.core.coordinator.helpers.windowDuration
import com.veltavo.adtech.core.models.positionBoundsOf
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.CoordinatorPlaybackEvent
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

internal fun Observable<PlaybackEvent>.createCoordinatorStream(
    timelineStateObservable: Observable<TimelineState>,
    config: CoordinatorConfig
    ): Observable<BrainState> {

    // These config values are read once, when the stream is built, and captured by the reducer.
    val heartbeatStep = config.heartbeatStep
    val heartbeatFudgeFactor = config.heartbeatFudgeFactor
    val timelineLeeway = config.timelineLeeway
    val adBreakWillStartLookahead = config.adBreakWillStartLookahead

    fun reducer(
        existingState: BrainState,
        eventFreshnessPair: Pair<PositionedEvent, TimelineState>
    ): BrainState {
        val (event, timelineState) = eventFreshnessPair

        // These settings persist across events; a changed event carrying null keeps the previous
        // value.
        var isFullScreen = existingState.isFullScreen
        var dimensions = existingState.dimensions
        var closedCaptionSettings = existingState.closedCaptionSettings
        var audioLanguage = existingState.audioLanguage

        when (event) {
            is FullScreenChangedEvent -> isFullScreen = event.isFullScreen
            is ClosedCaptionsChangedEvent -> closedCaptionSettings = event.settings ?: closedCaptionSettings
            is AudioLanguageChangedEvent -> audioLanguage = event.audioLanguage ?: audioLanguage
            is StreamQualityChangedEvent -> dimensions = event.resolution ?: dimensions
            else -> {}
        }

        // Measured from the previous state's streamPosition, so the first event after a large jump
        // is outside the window.
        val isWithinWindow = isWithinWindow(
            heartbeatStep = heartbeatStep,
            heartbeatFudgeFactor = heartbeatFudgeFactor,
            start = existingState.streamPosition,
            end = event.position
        )

        val playbackEvent = buildPlaybackEvent(
            state = existingState,
            event = event,
            timeline = timelineState,
            isWithinWindow = isWithinWindow
        )

        val shouldRefresh = shouldRefresh(
            state = existingState,
            event = event
        )

        // True from a SeekingEvent through every later event up to and excluding the next
        // SeekedEvent, which clears it unless it is itself a SeekingEvent.
        val isPartialUpdate = event is SeekingEvent ||
            (existingState.isSeeking && event !is SeekedEvent)

        val streamPosition = computeStreamPosition(
            heartbeatStep = heartbeatStep,
            timelineLeeway = timelineLeeway,
            state = existingState,
            event = event,
            shouldRefresh = shouldRefresh,
            isPartialUpdate = isPartialUpdate
        )

        val (timelineIndex, timelineItems) = resolveTimelineSegments(
            heartbeatStep = heartbeatStep,
            heartbeatFudgeFactor = heartbeatFudgeFactor,
            existingState = existingState,
            timelineState = timelineState,
            streamPosition = streamPosition,
            isPartialUpdate = isPartialUpdate
        )

        // Uses the raw event position, not the derived stream position.
        val playerState = resolvePlayerState(
            inputPosition = event.position,
            timeline = timelineState.timeline,
            event = event,
            previous = existingState.playerState
        )

        val adBreakNode = resolveAdBreakNode(
            position = event.position,
            lookAhead = adBreakWillStartLookahead,
            adBreaks = timelineState.adBreaks
        )

        // Only a StreamCompleteEvent collects the remaining timeline entries; every other event
        // stores an empty list.
        val streamCompleteEvents: List<TimelineEntry> =
            if (event is StreamCompleteEvent) {
                collectTimelineItems(
                    state = existingState,
                    streamPosition = streamPosition,
                    timelineState = timelineState
                )
            } else {
                emptyList()
            }

        // isSeeking and isAdBreakPending store this event's flags, and previousTimeline is
        // compared on the next event to decide whether timelineIndex can be reused.
        return BrainState(
            playbackEvent = event,
            playerStateData = PlayerStateData(
                playbackEvent = playbackEvent,
                playerState = playerState,
                adBreakNode = adBreakNode,
                isFullScreen = isFullScreen,
                closedCaptionSettings = closedCaptionSettings,
                audioLanguage = audioLanguage,
                dimensions = dimensions
            ),
            previousTimeline = timelineState,
            lastStreamPosition = streamPosition,
            isSeeking = isPartialUpdate,
            isAdBreakPending = shouldRefresh,
            streamCompleteEvents = streamCompleteEvents,
            timelineEntries = timelineItems,
            timelineIndex = timelineIndex,
            isWithinWindow = isWithinWindow,
            previousStreamPosition = existingState.streamPosition,
        )
    }

    // startWith supplies an empty TimelineState, so a timeline value exists from subscription
    // onward for events to pair with.
    return ofType(PositionedEvent::class.java)
        .withLatestPair(timelineStateObservable.startWith(TimelineState.empty()))
        .scan(createInitialBrainState(), BiFunction(::reducer))
        // The seed state is not emitted
        .skip(1)
}

private fun isWithinWindow(
    heartbeatStep: Duration,
    heartbeatFudgeFactor: Double,
    start: MediaPosition,
    end: MediaPosition
): Boolean {
    // Example: heartbeatStep 1000 ms and fudge factor 1.5 give a 1500 ms limit, so a 1000 ms
    // advance is within the window, while 0, negative or 1500 ms advances are not.
    val windowDuration = end - start
    return windowDuration > Duration(0) && windowDuration < heartbeatStep * heartbeatFudgeFactor
}

private fun buildPlaybackEvent(
    state: BrainState,
    event: PositionedEvent,
    timeline: Timeline2,
    isWithinWindow: Boolean
): CoordinatorPlaybackEvent {
    // A negative stored position counts as zero here, so the first advance is measured from zero.
    val lastStreamPosition = state.streamPosition.coerceAtLeast(MediaPosition(0))

    // While a seek is in progress, or the move is backward or too large, both totals stay
    // unchanged. Otherwise content time grows by the full advance, for example 5000 to 6000 adds
    // 1000. Ad time grows by what windowDuration returns for that span against the timeline's ad
    // breaks.
    val (adTime, contentTime) = when {
        state.isSeeking -> state.accumulatedAdTime to
            state.accumulatedStreamTime
        isWithinWindow && event.position > lastStreamPosition -> state.accumulatedAdTime + lastStreamPosition.windowDuration(
            event.position,
            timeline.adBreaks
        ) to
            state.accumulatedStreamTime + (event.position - lastStreamPosition)
        else -> state.accumulatedAdTime to
            state.accumulatedStreamTime
    }

    return createPlaybackEvent(
        position = event.position,
        positionBounds = positionBoundsOf(
            streamPosition = event.position,
            adBreaks = timeline.adBreaks
        ),
        adTime = adTime,
        contentTime = contentTime,
        lastTimestampMillis = event.timestampMillis
    )
}

/**
 * Play sets the pending flag; Exit, Seeking, Pause and Buffering clear it; any other event keeps
 * the previous state's value.
 */
private fun shouldRefresh(state: BrainState, event: PositionedEvent): Boolean =
    when (event) {
        is ExitEvent,
        is SeekingEvent,
        is PauseEvent,
        is BufferingEvent -> false
        is PlayEvent -> true
        else -> state.isAdBreakPending
    }

private fun computeStreamPosition(
    heartbeatStep: Duration,
    timelineLeeway: Duration,
    state: BrainState,
    event: PositionedEvent,
    shouldRefresh: Boolean,
    isPartialUpdate: Boolean
): MediaPosition {
    return when {
        // Seeks may move the position backward; every other case below keeps it from moving behind
        // lastStreamPosition.
        isPartialUpdate || event is SeekedEvent -> event.position

        // While a refresh is pending, the position runs ahead of the event. Example: last 10000,
        // event 10000, heartbeatStep 1000, leeway 500 gives 11500.
        shouldRefresh && event !is PlayerErroredEvent -> maxOf(
            state.lastStreamPosition,
            event.position + (heartbeatStep) + (timelineLeeway)
        )

        else -> maxOf(state.lastStreamPosition, event.position)
    }
}

private fun resolveTimelineSegments(
    heartbeatStep: Duration,
    heartbeatFudgeFactor: Double,
    existingState: BrainState,
    timelineState: TimelineState,
    streamPosition: MediaPosition,
    isPartialUpdate: Boolean
): Pair<Int, List<TimelineEntry>> {
    // The saved index is valid only against the same timeline outside a seek; otherwise scanning
    // restarts from the first entry.
    val timelineIndex = if (timelineState.timeline == existingState.previousTimeline.timeline &&
        !existingState.isSeeking
    ) {
        existingState.timelineIndex
    } else {
        0
    }

    val isTimelineUpdate = when {
        // Timeline entries are only collected when the stream position moved forward by no more
        // than heartbeatStep * heartbeatFudgeFactor since the last stream position.
        existingState.lastStreamPosition < streamPosition &&
            (streamPosition - existingState.lastStreamPosition) <=
            (heartbeatStep * heartbeatFudgeFactor) -> true

        else -> false
    }

    // No entries are collected during or right after a seek, or on a backward, zero or oversized
    // jump. The current index is still returned, so a reset to 0 above is kept.
    val isBaseCase = isPartialUpdate || existingState.isSeeking || !isTimelineUpdate

    if (isBaseCase) {
        return timelineIndex to emptyList()
    }

    val entries = timelineState.entries

    // The dropWhile and takeWhile cuts work as position ranges only if entries are ordered by
    // position. Example: positions 0, 1000, 2000, 3000 with index 1, last position 900 and stream
    // position 2500 keep indices 1 and 2. The index becomes 3.
    val indexedStreamCompleteEvents = entries
        .withIndex()
        .map { Pair(it.index, it.value) }
        .subList(timelineIndex.coerceAtMost(entries.size), entries.size)
        // It's possible that the timeIndex is larger than the number of entries which
        // would cause an IAOOBE - coerceAtMost is a really clean way to avoid this

        // Drop entries before lastStreamPosition
        .dropWhile { it.second.position < existingState.lastStreamPosition }
        // Drop all entries greater than or equal to streamPosition
        .takeWhile { it.second.position < streamPosition }
        // Drop all entries after endPosition
        .let { indexedEntries ->
            timelineState.endPosition?.let { endPosition ->
                indexedEntries.filter { it.second.position <= endPosition }
            } ?: indexedEntries
        }

    return when {
        // Entries at exactly streamPosition are excluded here, so they are picked up on the next
        // forward step instead.
        indexedStreamCompleteEvents.isNotEmpty() ->
            // Move the timeline index past the last included entry
            indexedStreamCompleteEvents.last().first.inc() to
                // Grab just the timeline entries
                indexedStreamCompleteEvents.map { it.second }
        else -> timelineIndex to emptyList()
    }
}

/**
 * Starts from the saved index, clamped to the list size, and keeps every entry at or after the new
 * stream position through the end of the timeline, ignoring endPosition.
 */
private fun collectTimelineItems(
    state: BrainState,
    streamPosition: MediaPosition,
    timelineState: TimelineState
): List<TimelineEntry> =
    timelineState
        .timeline
        .entries
        .subList(
            state.timelineIndex.coerceAtMost(timelineState.timeline.entries.size),
            timelineState.timeline.entries.size
        )
        .dropWhile { it.position < streamPosition }
