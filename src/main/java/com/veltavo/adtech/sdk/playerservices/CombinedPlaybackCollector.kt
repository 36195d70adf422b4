/*
 * Sets up the collection for one playback. Three async jobs run at the same time and wait for the
 * resolution end, the stream info and the exit state. Rx timeline and active-range events become
 * flows that stop once the exit state is known. Active ranges are turned into ActiveRangeState and
 * held in a StateFlow that starts at UNKNOWN. That StateFlow and the caller's collector are
 * wrapped in an ActiveRangeCollector. Everything is then passed to combine, which runs with that
 * collector as receiver and decides what to emit.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.events.PlayerEvent
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asFlow

internal suspend fun <ActiveRangeResult> CoroutineScope.collectCombinedPlayback(
  observables: PlayerEventObservables,
  observeScheduler: Scheduler,
  takeUntilSignal: Observable<*>,
  combine: suspend ActiveRangeSource<ActiveRangeResult>.(
    PlayerEvent.ContentMetadataEvent,
    Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
    Deferred<Result<StreamInfo>>,
    Deferred<PlaybackExitState>,
    Flow<TimelineUpdatedEvent>
  ) -> Unit,
  flowCollector: FlowCollector<ActiveRangeResult>,
  playbackResolutionStart: PlayerEvent.ContentMetadataEvent,
  resolutionFlow: Flow<Result<PlayerEvent>>,
  playbackStates: Observable<PlayerEvent>
) {
  // These jobs start as children of the receiver scope, so combine can await them in any order.
  // This job and the next one each collect resolutionFlow separately.
  val stateJob = async { CombinedPlaybackCollectorHelpers.collectStates(resolutionFlow) }
  val resolutionJob = async { CombinedPlaybackCollectorHelpers.collectResolutions(resolutionFlow) }
  val resultJob: Deferred<PlaybackExitState> = async { awaitPlaybackResult(playbackStates, observables, observeScheduler) }

  val timelineStream =
    observables.timelineUpdateObservable.observeOn(observeScheduler)
      .takeUntil(takeUntilSignal)
  val timelineFlow = eventFlow(timelineStream)
  // If the exit state is already known, no timeline events are forwarded. Otherwise rangeFlow
  // passes them on until resultJob completes.
  val resultFlow: Flow<TimelineUpdatedEvent> = if (resultJob.isCompleted) {
    emptyFlow()
  } else {
    CombinedPlaybackCollectorHelpers.resultFlow(timelineFlow, resultJob)
  }
  val activeRangeStream =
    observables.activeRangeChangeObservable.observeOn(observeScheduler)
      .takeUntil(observables.playerDestroyedObservable()).map(
        CombinedPlaybackCollectorHelpers.activeRangeMapper
      )
  // An unlimited buffer lets range changes queue up instead of holding back the Rx observer when
  // collectors fall behind.
  val activeRangeFlow = activeRangeStream.asFlow().buffer(Int.MAX_VALUE)
  val activeRangeStreamWithPolicy: Flow<ActiveRangeState> = if (resultJob.isCompleted) {
    emptyFlow()
  } else {
    CombinedPlaybackCollectorHelpers.rangeFlow(activeRangeFlow, resultJob)
  }
  // The state starts as UNKNOWN and shares its upstream only while subscribed, under a strategy
  // tied to resultJob.
  val activeRangeState =
    CombinedPlaybackCollectorHelpers.activeRangeState(activeRangeStreamWithPolicy, this, resultJob)
  val activeRangeCollector = ActiveRangeCollector(flowCollector, activeRangeState)
  // The argument order must match combine's parameter types: the resolution-end job, the
  // stream-info job, the exit-state job, then the timeline flow.
  combine(
      activeRangeCollector, playbackResolutionStart, stateJob, resolutionJob, resultJob, resultFlow
  )
}

internal object CombinedPlaybackCollectorHelpers {
  suspend fun collectStates(flow: Flow<Result<PlayerEvent>>) = awaitResolution(flow)

  suspend fun collectResolutions(flow: Flow<Result<PlayerEvent>>) = awaitStreamInfo(flow)

  /**
   * Does the same forwarding as rangeFlow and is used here for timeline events.
   */
  fun <ActiveRangeResult> resultFlow(
    resultStream: Flow<ActiveRangeResult>,
    resultJob: Job
  ): Flow<ActiveRangeResult> = rangeFlow(resultStream, resultJob)

  /** The range the player reports as active. */
  val activeRangeMapper: (ActiveRangeChangeEvent) -> ActiveRangeState = { ActiveRangeState.Active(it.range) }

  /** Passes [rangeStream] on until [resultJob] completes, then ends. */
  fun <R> rangeFlow(rangeStream: Flow<R>, resultJob: Job): Flow<R> = channelFlow {
    // Forwarding runs in a child coroutine so that this block can wait on resultJob in the
    // meantime.
    val forwarding = launch { rangeStream.collect { send(it) } }
    // join returns once resultJob finishes, whether it completed normally, failed or was
    // cancelled.
    resultJob.join()
    // Cancelling the forwarder lets channelFlow close, which ends the flow even if rangeStream
    // never completes.
    forwarding.cancel()
  }

  /** Shares [rangeStream] in [scope] while subscribed, bound to [resultJob]. */
  fun activeRangeState(
    rangeStream: Flow<ActiveRangeState>,
    scope: CoroutineScope,
    resultJob: Job
  ): StateFlow<ActiveRangeState> = rangeStream.stateIn(
    scope,
    JobAwareSharingStrategy(resultJob, SharingStarted.WhileSubscribed()),
    ActiveRangeState.UNKNOWN
  )
}
