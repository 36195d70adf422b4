/*
 * Turns player events into ad tracking events through a small playback state machine. A scan
 * carries (mode, events) pairs: step routes each event to the transition for the current mode and
 * gets back the next mode and the events to emit. The scanned states are shared, split into a mode
 * stream and an ordered event stream, and end at the first Completed mode. A heartbeat path adds
 * timed PROGRESS events built from the latest mode and ad state, and these are merged with the
 * transition events.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.createInterval
import com.veltavo.adtech.common.extensions.toObservable
import com.veltavo.adtech.common.extensions.withLatestValue
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdContext
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.AdState
import com.veltavo.adtech.core.modules.events.AdStateEvent
import com.veltavo.adtech.core.modules.events.CoordinatorEvent
import com.veltavo.adtech.core.modules.events.PlaybackEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PositionedEvent
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.FlaggedNode
import com.veltavo.adtech.eventstreams.schema.BeaconSchema.BeaconType
import com.veltavo.adtech.eventstreams.schema.EventSchema.Kind
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

/**
 * Seed of the scan. Scan emits it first, so the mode stream starts at Idle, and this empty batch
 * adds no events.
 */
internal val initialState: Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> =
    PlaybackMode.Idle to Observable.empty()

/**
 * The predicate form of takeUntil still emits the first Completed state, so its STOP event or
 * COMPLETE beacon goes out before the scan ends. replay(1).refCount() lets the mode and event
 * streams share one scan, and it gives the heartbeat's later subscriptions to modes the latest
 * state at once.
 */
internal fun buildProgressStream(
    inputEvents: Observable<PlayerEvent>,
    progressHeartbeatStep: Duration,
    mapper: FlaggedNode,
    schedulerProvider: SchedulerProvider
): Observable<EventStreamsModule.Event> = inputEvents.scan(initialState) { (mode, _), event -> step(mode, event, mapper) }
    .takeUntil(CompletedModeMatcher)
    .replay(1)
    .refCount()
    .let { states ->
        val modes = states.map(PairFirstSelector)
        // The heartbeat path subscribes to inputEvents on its own, apart from the scan. It does so
        // twice: once for the first ad-state pair and once for the later ones.
        val heartbeats = inputEvents.buildHeartbeatStream(modes, progressHeartbeatStep, mapper, schedulerProvider)
        // concatMap emits each state's batch whole and in scan order, so a BufferStart's
        // BUFFER_START and PAUSE_START come before any later batch.
        val delegates = states.concatMap(PairSecondSelector)
        delegates.mergeWith(heartbeats)
    }

// Emits a PROGRESS event on every heartbeat tick, starting with the first event that carries an ad state,
// until the playback mode reaches Completed.
private fun Observable<PlayerEvent>.buildHeartbeatStream(
    modes: Observable<PlaybackMode>,
    heartbeatStep: Duration,
    mapper: FlaggedNode,
    schedulerProvider: SchedulerProvider
): Observable<EventStreamsModule.Event> {
    // Only FlaggedItem.Value items pass ofType, and ValueExtractor unwraps them. The unchecked
    // cast restores the Pair<PlayerEvent, AdState> type that AdStatePairMapper produced, which the
    // extractor's signature loses.
    @Suppress("UNCHECKED_CAST")
    val values = this.filter(CoordinatorEventFilter)
        .map(AdStatePairMapper)
        .ofType(FlaggedItem.Value::class.java)
        .map(ValueExtractor) as Observable<Pair<PlayerEvent, AdState>>

    // Nothing ticks until the first qualifying pair arrives. startWith(0L) then adds a tick at
    // once, ahead of any tick from createInterval.
    return values.take(1)
        .flatMap { first: Pair<PlayerEvent, AdState> ->
            val interval = heartbeatStep.createInterval(schedulerProvider.computation()).startWith(0L)

            // values is subscribed anew here and will not see the first pair again, so startWith
            // supplies it. Because modes replays its latest state, both halves have a value as
            // soon as the flatMap subscribes.
            val states = Observables.combineLatest(modes, values.startWith(first))
            interval.withLatestValue(states)
        }
        .takeUntil(modes.ofType(PlaybackMode.Completed::class.java))
        .map { (mode, pair) ->
            val last = pair.first

            // The casts rely on CoordinatorEventFilter, which admits only events that are both
            // CoordinatorEvent and PositionedEvent. The last flag is true in every mode except
            // Playing, such as Paused or Buffering.
            mapper.coordinatorEvent(
                Kind.PROGRESS,
                last as CoordinatorEvent,
                (last as PositionedEvent).streamInfo,
                pair.second,
                mode !is PlaybackMode.Playing
            )
        }
}

/**
 * The stop check below runs before the per-mode dispatch, so no transition function ever sees a
 * PlaybackStop within an active ad.
 */
private fun step(
    mode: PlaybackMode,
    playerEvent: PlayerEvent,
    mapper: FlaggedNode
): Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> {
    // A stop during an active ad ends tracking regardless of the current mode.
    if (playerEvent is PlaybackEvent.PlaybackStop && playerEvent.state is AdContext.Active) {
        // Completed ends the scan through the predicate takeUntil and stops the heartbeat through
        // its takeUntil on modes.
        return PlaybackMode.Completed to mapper.coordinatorEvent(
            Kind.STOP,
            playerEvent,
            playerEvent.streamInfo,
            playerEvent.state,
            mode !is PlaybackMode.Playing
        ).toObservable()
    }
    return when (mode) {
        is PlaybackMode.Idle -> startTransition(playerEvent, mapper)
        is PlaybackMode.Playing -> adTransition(playerEvent, mapper)
        is PlaybackMode.Paused -> pauseTransition(playerEvent, mapper)
        is PlaybackMode.Buffering -> bufferTransition(playerEvent, mapper)
        is PlaybackMode.Completed -> PlaybackMode.Completed to Observable.empty()
    }
}

/**
 * Only three events leave Idle: a pod start, a pause end within an active ad, or a playback event
 * that arrives after its active ad break's position. Every other event keeps Idle and emits
 * nothing.
 */
private fun startTransition(event: PlayerEvent, mapper: FlaggedNode):
        Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> {
    return when (event) {
        is AdBreakEvent.AdPodStarted ->
            PlaybackMode.Playing to mapper.beaconForAdBreak(
                BeaconType.START,
                event
            ).toObservable()
        is PlaybackEvent.PauseStop ->
            if (event.state is AdContext.Active) {
                // Ending a pause inside an active ad counts as the playback start, so
                // playbackStart is emitted, then START.
                PlaybackMode.Playing to Observable.just(
                    mapper.playbackStart(
                        event, event.state
                    ),
                    mapper.coordinatorEvent(
                        Kind.START,
                        event,
                        event.streamInfo,
                        event.state
                    )
                )
            } else {
                PlaybackMode.Idle to Observable.empty()
            }
        is PlaybackEvent -> {
            if (event is AdStateEvent && event.state is AdContext.Active) {
                val ctx = event.state as? AdContext.Active

                // Playback joined after the ad break began: emit the start events, then apply the playing transition.
                if (ctx != null && ctx.adBreak.position < event.streamInfo.streamPosition) {
                    // Example: with the ad break at position 30 and the event at stream position
                    // 42, playbackStart and START go out first, then adTransition's events. A
                    // PauseStart here therefore ends in Paused, with PAUSE_START last. With both
                    // positions at 42, the mode stays Idle.
                    adTransition(event, mapper).let { (mode, events) ->
                        mode to Observable.just(
                            mapper.playbackStart(event, ctx),
                            mapper.coordinatorEvent(
                                Kind.START,
                                event,
                                event.streamInfo,
                                ctx
                            )
                        ).concatWith(events)
                    }
                } else {
                    PlaybackMode.Idle to Observable.empty()
                }
            } else {
                PlaybackMode.Idle to Observable.empty()
            }
        }
        else -> PlaybackMode.Idle to Observable.empty()
    }
}

/**
 * In Playing, playback events act only with an active ad context. Ad start and end give START and
 * COMPLETE ad events, and an ended pod emits the COMPLETE beacon and moves to Completed.
 */
private fun adTransition(event: PlayerEvent, mapper: FlaggedNode):
        Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> =
    when (event) {
        is PlaybackEvent -> {
            val context = (event as? AdStateEvent)?.state as? AdContext.Active

            when {
                context == null -> PlaybackMode.Playing to Observable.empty()
                event is PlaybackEvent.PauseStart -> PlaybackMode.Paused to mapper.coordinatorEvent(
                    Kind.PAUSE_START,
                    event,
                    event.streamInfo,
                    context,
                    true
                ).toObservable()
                // A buffer start also opens a pause: BUFFER_START is emitted with false, then
                // PAUSE_START with true.
                event is PlaybackEvent.BufferStart -> PlaybackMode.Buffering to Observable.just(
                    mapper.coordinatorEvent(
                        Kind.BUFFER_START,
                        event,
                        event.streamInfo,
                        context,
                        false
                    ),
                    mapper.coordinatorEvent(
                        Kind.PAUSE_START,
                        event,
                        event.streamInfo,
                        context,
                        true
                    )
                )
                else -> PlaybackMode.Playing to Observable.empty()
            }
        }
        is AdBreakEvent.AdPodEnded -> PlaybackMode.Completed to mapper.beaconForAdBreak(BeaconType.COMPLETE, event).toObservable()
        is AdEvent.AdStarted -> PlaybackMode.Playing to mapper.adEvent(Kind.START, event).toObservable()
        is AdEvent.AdEnded -> PlaybackMode.Playing to mapper.adEvent(Kind.COMPLETE, event).toObservable()
        else -> PlaybackMode.Playing to Observable.empty()
    }

/**
 * In Paused, only a PauseStop within an active ad returns to Playing. Every other event, including
 * a BufferStart, keeps Paused and emits nothing.
 */
private fun pauseTransition(event: PlayerEvent, mapper: FlaggedNode):
        Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> =
    when (event) {
        is PlaybackEvent.PauseStop -> {
            if (event.state is AdContext.Active) {
                PlaybackMode.Playing to Observable.just(
                    mapper.coordinatorEvent(Kind.PAUSE_STOP, event, event.streamInfo, event.state, false),
                    mapper.coordinatorEvent(Kind.RESUME, event, event.streamInfo, event.state, false)
                )
            } else {
                PlaybackMode.Paused to Observable.empty()
            }
        }
        else -> PlaybackMode.Paused to Observable.empty()
    }

/**
 * In Buffering, a BufferStop within an active ad leads to Paused, matching the PAUSE_START that
 * BufferStart emitted. Trace: BufferStart gives BUFFER_START and PAUSE_START, BufferStop gives
 * BUFFER_STOP, and a later PauseStop gives PAUSE_STOP and RESUME, back in Playing.
 */
private fun bufferTransition(event: PlayerEvent, mapper: FlaggedNode):
        Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> =
    when (event) {
        is PlaybackEvent.BufferStop -> {
            if (event.state is AdContext.Active) {
                PlaybackMode.Paused to mapper.coordinatorEvent(
                    Kind.BUFFER_STOP,
                    event,
                    event.streamInfo,
                    event.state,
                    true
                ).toObservable()
            } else {
                PlaybackMode.Buffering to Observable.empty()
            }
        }
        else -> PlaybackMode.Buffering to Observable.empty()
    }
