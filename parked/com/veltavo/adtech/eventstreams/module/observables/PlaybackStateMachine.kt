/*
 * Folds raw player events into a SeekState machine in which each transition also yields a small
 * Observable of tracking events. buildEventStream runs one shared scan over reduceStep. reduceStep
 * handles Stop in any state and otherwise dispatches on the current state to a per-state reducer,
 * which returns the next state paired with the events to emit. The concatenated transition events
 * are merged with a progress stream from buildProgressStream, which begins at the first
 * SeekState.Completed. Both streams end once the state reaches SeekState.Playing, which reduceStep
 * never leaves.
 */
@file:JvmName("PlaybackStateMachine")

package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.OffsetCalculator
import com.veltavo.adtech.common.PositionSnapshot
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.createInterval
import com.veltavo.adtech.common.extensions.just2
import com.veltavo.adtech.common.extensions.withLatestValue
import com.veltavo.adtech.core.modules.events.ActivityState
import com.veltavo.adtech.core.modules.events.ContentEvent
import com.veltavo.adtech.core.modules.events.EmptyAnnotationNode
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.SeekSnapshot
import com.veltavo.adtech.core.modules.events.StatefulEvent
import com.veltavo.adtech.core.modules.events.StreamPositionEvent
import com.veltavo.adtech.eventstreams.module.EventStreamsModule.Event
import com.veltavo.adtech.eventstreams.module.helpers.FlaggedNode
import com.veltavo.adtech.eventstreams.schema.EventStreamsAdapter.AdBreakChildBuilder
import com.veltavo.adtech.eventstreams.schema.LinearAdNode
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.toObservable

/**
 * Folds the player events into playback states and emits the events each transition produces,
 * merged with a periodic progress stream that starts once playback has started.
 */
fun buildEventStream(
    inputEvents: Observable<PlayerEvent>,
    progressHeartbeatStep: Duration,
    mapper: FlaggedNode,
    schedulerProvider: SchedulerProvider
): Observable<Event> {
    // scan emits this seed before any input, so the shared stream starts with Buffering and no
    // events.
    val initialState: Pair<SeekState, Observable<out Event>> = SeekState.Buffering to Observable.empty<Event>()
    // Each step keeps only the previous state and ignores the previous events, which have already
    // been passed downstream by concatMap.
    val stateAndEffectStream = inputEvents.scan(initialState) { (mode, _), event ->
        reduceStep(mode, event, mapper)
    }.replay(1).refCount()
    // Shares the scanned pairs; states, the progress stream and the main stream see one scan, and
    // a late subscriber receives the latest pair first.
    val states = stateAndEffectStream.map { PairStateSelector(it) }
    // Completes as soon as a scanned pair is in Playing, without a progress event for that step.
    val progressStream = buildProgressStream(inputEvents, states, progressHeartbeatStep, mapper, schedulerProvider)
        .takeUntil(stateAndEffectStream.filter { IsStoppedStateFilter(it) })
    // The Predicate form of takeUntil passes the matching Playing pair on before completing, so
    // the events of the final transition, such as STOP, still go out. concatMap emits each
    // transition's events in order, after those of earlier transitions.
    return stateAndEffectStream
        .takeUntil(Predicate { IsStoppedStateFilter(it) })
        .concatMap { PairEffectsSelector(it) }
        .mergeWith(progressStream)
}

/**
 * Emits nothing until the first Completed state arrives. take(1) then starts a single heartbeat,
 * however often Completed returns later.
 */
private fun buildProgressStream(
    inputEvents: Observable<PlayerEvent>,
    states: Observable<SeekState>,
    progressHeartbeatStep: Duration,
    mapper: FlaggedNode,
    schedulerProvider: SchedulerProvider
): Observable<Event> {
    // Only events that are both PlaybackSnapshot and StreamPositionEvent feed the progress
    // samples.
    val sampleEvents = inputEvents.filter { ContentStreamEventFilter(it) }
    return states.ofType(SeekState.Completed::class.java).take(1).flatMap {
        val progressMapper = ProgressEventMapper(mapper)
        // startWith(0L) gives one tick at once and then one per progressHeartbeatStep on the
        // computation scheduler. ProgressEventMapper turns each tick into a PROGRESS event.
        progressHeartbeatStep.createInterval(schedulerProvider.computation())
            .startWith(0L)
            .withLatestValue(Observables.a(states, sampleEvents))
            .map { progressMapper(it) }
    }
}

/**
 * Reducer for the Completed state. Pause goes to Paused, Seek to Seeking with all flags false and
 * BufferStart to Idle. Any other unmatched event stays in Completed with no events.
 */
private fun reducePlaying(event: PlayerEvent, mapper: FlaggedNode): Pair<SeekState, Observable<out Event>> {
    if (event is ContentEvent.Pause) {
        return SeekState.Paused to mapper.forContent(AdBreakChildBuilder.PAUSE_START, event as StreamPositionEvent, event.snapshot, true).just2()
    }
    if (event is ContentEvent.Seek) {
        return SeekState.Seeking(event, false, false, false) to Observable.empty<Event>()
    }
    // Emits BUFFER_START and then PAUSE_START, in that order.
    if (event is ContentEvent.BufferStart) {
        return SeekState.Idle to Observable.just(
            mapper.forContent(AdBreakChildBuilder.BUFFER_START, event as StreamPositionEvent, event.snapshot, false),
            mapper.forContent(AdBreakChildBuilder.PAUSE_START, event, event.snapshot, true)
        )
    }
    // A Complete annotation moves to Playing, so the stream ends after this COMPLETE event.
    if (event is EmptyAnnotationNode.Complete) {
        return SeekState.Playing to mapper.forAnnotation(LinearAdNode.Type.COMPLETE, event).just2()
    }
    return SeekState.Completed to Observable.empty<Event>()
}

/**
 * Reducer for the Idle state: BufferStop goes to Paused, Seek goes to Seeking, and any other event
 * stays Idle.
 */
private fun reduceBuffering(event: PlayerEvent, mapper: FlaggedNode): Pair<SeekState, Observable<out Event>> {
    if (event is ContentEvent.BufferStop) {
        return SeekState.Paused to mapper.forContent(AdBreakChildBuilder.BUFFER_STOP, event as StreamPositionEvent, event.snapshot, true).just2()
    }
    if (event is ContentEvent.Seek) {
        return SeekState.Seeking(event, true, true, false) to Observable.empty<Event>()
    }
    return SeekState.Idle to Observable.empty<Event>()
}

/**
 * Reducer for the initial Buffering state. A Start annotation, or a Resume with an active chapter,
 * moves to Completed and emits START.
 */
private fun reduceStarting(mode: SeekState.Buffering, event: PlayerEvent, mapper: FlaggedNode): Pair<SeekState, Observable<out Event>> {
    if (event is EmptyAnnotationNode.Start) {
        return SeekState.Completed to mapper.forAnnotation(LinearAdNode.Type.START, event).just2()
    }
    if (event is ContentEvent.Resume) {
        val state = event.state
        if (state is ActivityState.Active) {
            return SeekState.Completed to mapper.forContentState(LinearAdNode.Type.START, event, event.snapshot, state).just2()
        }
    }
    // Other stateful content events inside an active chapter either stay in Buffering or, when the
    // chapter position is behind the stream position, are handled as in Completed.
    if (event is ContentEvent && event is StatefulEvent) {
        val statefulEvent: StatefulEvent = event
        if (statefulEvent.state is ActivityState.Active) {
            val state = statefulEvent.state as? ActivityState.Active
            if (state != null) {
                val contentEvent: ContentEvent = event
                // Playback already moved past the chapter start: report the start, then handle the event as playing.
                if (state.timing.position.compareTo(contentEvent.snapshot.streamPosition) < 0) {
                    // Example: a chapter position of 10 and a stream position of 12 compare below
                    // zero, so a Pause here yields Paused with START followed by PAUSE_START.
                    val (first, second) = reducePlaying(event, mapper)
                    return first to Observable.just(
                        mapper.forContentState(LinearAdNode.Type.START, contentEvent, contentEvent.snapshot, state)
                    ).concatWith(second)
                }
            }
            // An active chapter whose position is not behind the stream position stays in
            // Buffering without events.
            return SeekState.Buffering to Observable.empty<Event>()
        }
    }
    // Events with no active chapter state leave the state unchanged.
    return mode to Observable.empty<Event>()
}

/**
 * Reducer for Seeking. mode holds the latest seek request, the flags set on entry and the chapter
 * captured at the first SeekStart.
 */
private fun reduceSeeking(mode: SeekState.Seeking, event: PlayerEvent, mapper: FlaggedNode): Pair<SeekState, Observable<out Event>> {
    // The SEEK_START flag is taken directly from seekingWhilePaused.
    if (event is ContentEvent.SeekStart) {
        val events = mutableListOf(
            mapper.forContent(AdBreakChildBuilder.SEEK_START, event as StreamPositionEvent, event.snapshot, mode.seekingWhilePaused)
        )
        // PAUSE_START is emitted only for the first SeekStart of a seek that began in Completed.
        // Setting seekingWhileSeeking below suppresses it for repeated SeekStart events.
        if (!mode.seekingWhilePaused && !mode.seekingWhileSeeking) {
            events.add(mapper.forContent(AdBreakChildBuilder.PAUSE_START, event, event.snapshot, true))
        }
        // The first captured chapter wins; a later SeekStart fills it only while it is still null,
        // and a non-active state leaves it null.
        val chapterState = mode.chapterState ?: (event.state as? ActivityState.Active)
        return mode.copy(seekingWhileSeeking = true, chapterState = chapterState) to events.toObservable()
    }
    if (event is ContentEvent.SeekStop) {
        // Stream and content positions come from the latest Seek request, while duration and
        // seekDuration come from the SeekStop snapshot.
        val seekSnapshot = object : SeekSnapshot {
            override val streamPosition = mode.seekRequest.streamPosition
            override val contentPosition = mode.seekRequest.contentPosition
            override val duration = event.snapshot.duration
            override val seekDuration = event.snapshot.seekDuration
            // The offset is recalculated for the requested stream position, using the stop event's
            // offset and stream position.
            override val offset = OffsetCalculator.offset(
                mode.seekRequest.streamPosition,
                PositionSnapshot(event.snapshot.offset, event.snapshot.streamPosition)
            )
        }
        val seekStopEvent = mapper.forContent(AdBreakChildBuilder.SEEK_STOP, event as StreamPositionEvent, seekSnapshot, true)
        val chapterState = mode.chapterState
        if (chapterState != null) {
            val state = event.state
            // Landing outside the chapter the seek started in counts as a skip.
            if (state !is ActivityState.Active || state.chapterIndex != chapterState.chapterIndex) {
                // Emits SEEK_STOP, then SKIP for the captured chapter, then PAUSE_STOP unless
                // seekingWhilePaused. The move to Playing then ends the stream.
                val events = mutableListOf(
                    seekStopEvent,
                    mapper.forContentState(LinearAdNode.Type.SKIP, event, seekSnapshot, chapterState)
                )
                if (!mode.seekingWhilePaused) {
                    events.add(mapper.forContent(AdBreakChildBuilder.PAUSE_STOP, event, seekSnapshot, false))
                }
                return SeekState.Playing to events.toObservable()
            }
        }
        // With no captured chapter, or when the seek lands in the same chapter, it ends in Paused
        // with only SEEK_STOP.
        return SeekState.Paused to seekStopEvent.just2()
    }
    // A further Seek replaces the request, so SeekStop reports the last requested positions.
    if (event is ContentEvent.Seek) {
        return mode.copy(seekRequest = event) to Observable.empty<Event>()
    }
    // BufferStop keeps the state and emits BUFFER_STOP only when seekingWhileBuffering was set on
    // entry.
    if (event is ContentEvent.BufferStop) {
        return mode to if (mode.seekingWhileBuffering) {
            mapper.forContent(AdBreakChildBuilder.BUFFER_STOP, event as StreamPositionEvent, event.snapshot, true).just2()
        } else {
            Observable.empty<Event>()
        }
    }
    return mode to Observable.empty<Event>()
}

/**
 * Reducer for Paused: Resume returns to Completed and emits PAUSE_STOP then RESUME, Seek enters
 * Seeking, and other events keep Paused.
 */
private fun reducePaused(mode: SeekState.Paused, event: PlayerEvent, mapper: FlaggedNode): Pair<SeekState, Observable<out Event>> {
    if (event is ContentEvent.Resume) {
        return SeekState.Completed to Observable.just(
            mapper.forContent(AdBreakChildBuilder.PAUSE_STOP, event as StreamPositionEvent, event.snapshot, false),
            mapper.forContent(AdBreakChildBuilder.RESUME, event, event.snapshot, false)
        )
    }
    if (event is ContentEvent.Seek) {
        return SeekState.Seeking(event, true, false, false) to Observable.empty<Event>()
    }
    return mode to Observable.empty<Event>()
}

/**
 * Runs once per input event inside scan, where mode is the state left by the previous event.
 */
private fun reduceStep(mode: SeekState, event: PlayerEvent, mapper: FlaggedNode): Pair<SeekState, Observable<out Event>> {
    // Stop is checked before the dispatch, so it is handled in every state, Playing included, and
    // always moves to Playing. Its flag is false only when stopping from Completed.
    if (event is ContentEvent.Stop) {
        return SeekState.Playing to mapper.forContent(
            AdBreakChildBuilder.STOP,
            event as StreamPositionEvent,
            event.snapshot,
            mode !is SeekState.Completed
        ).just2()
    }
    // There is one branch per state; Playing absorbs every event other than Stop without emitting.
    return when (mode) {
        is SeekState.Buffering -> reduceStarting(mode, event, mapper)
        is SeekState.Completed -> reducePlaying(event, mapper)
        is SeekState.Paused -> reducePaused(mode, event, mapper)
        is SeekState.Seeking -> reduceSeeking(mode, event, mapper)
        is SeekState.Idle -> reduceBuffering(event, mapper)
        is SeekState.Playing -> SeekState.Playing to Observable.empty<Event>()
    }
}
