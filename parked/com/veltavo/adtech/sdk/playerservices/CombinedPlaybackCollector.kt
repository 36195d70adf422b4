package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlayerEvent
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.rx2.asFlow

/**
 * Starts the state, resolution and result jobs in this scope, builds the timeline and active-range
 * flows, then hands everything to combine.
 */
internal suspend fun <ActiveRangeResult> CoroutineScope.collectCombinedPlayback(
  observables: PlayerEventObservables,
  observeScheduler: Scheduler,
  takeUntilSignal: Observable<*>,
  combine: suspend (
    ActiveRangeCollector<ActiveRangeResult>,
    PlayerEvent.ContentMetadataEvent,
    Job,
    Job,
    Job,
    Flow<ActiveRangeResult>
  ) -> Unit,
  flowCollector: FlowCollector<ActiveRangeResult>,
  playbackResolutionStart: PlayerEvent.ContentMetadataEvent,
  resolutionFlow: Flow<ActiveRangeResult>,
  playbackStates: Observable<PlayerEvent>
) {
  val stateJob = async { CombinedPlaybackCollectorHelpers.collectStates(resolutionFlow) }
  val resolutionJob = async { CombinedPlaybackCollectorHelpers.collectResolutions(resolutionFlow) }
  // The result job resolves when playback completes, reports metadata or exits, and gates the
  // result and range flows below.
  val resultJob: Job = async { awaitPlaybackResult(playbackStates, observables, observeScheduler) }

  val timelineStream =
    observables.getTimelineUpdateObservable().observeOn(observeScheduler)
      .takeUntil(takeUntilSignal)
  val timelineFlow = timelineStream.toTimelineFlow()
  // isCompleted is read once, right after the async starts, so it is normally still false here; if
  // the job has already finished, no result flow is built.
  val resultFlow: Flow<ActiveRangeResult> = if (resultJob.isCompleted) {
    emptyFlow()
  } else {
    CombinedPlaybackCollectorHelpers.resultFlow(timelineFlow, resultJob)
  }
  // Active-range updates end only when the player is destroyed, not on takeUntilSignal like the
  // timeline.
  val activeRangeStream =
    observables.getActiveRangeChangeObservable().observeOn(observeScheduler)
      .takeUntil(observables.playerDestroyedObservable()).map(
        CombinedPlaybackCollectorHelpers.activeRangeMapper
      )
  // Unbounded buffer so Rx emissions are never dropped or suspended by a slow collector.
  val activeRangeFlow = activeRangeStream.asFlow().buffer(Int.MAX_VALUE)
  val activeRangeStreamWithPolicy: Flow<ActiveRangeState> = if (resultJob.isCompleted) {
    emptyFlow()
  } else {
    CombinedPlaybackCollectorHelpers.rangeFlow(activeRangeFlow, resultJob)
  }
  // Starts as UNKNOWN and is shared in this scope while subscribed.
  val activeRangeState =
    CombinedPlaybackCollectorHelpers.activeRangeState(activeRangeStreamWithPolicy, this, resultJob)
  val activeRangeCollector = ActiveRangeCollector(flowCollector, activeRangeState)
  combine(
      activeRangeCollector, playbackResolutionStart, stateJob, resolutionJob, resultJob, resultFlow
  )
}

internal object CombinedPlaybackCollectorHelpers {
  suspend fun <T> collectStates(flow: Flow<T>) {
  }

  suspend fun <T> collectResolutions(flow: Flow<T>) {
  }

  fun <ActiveRangeResult> resultFlow(
    resultStream: Flow<ActiveRangeResult>,
    resultJob: Job
  ): Flow<ActiveRangeResult> = resultStream

  /**
   * Throws ClassCastException if the observable emits anything other than an ActiveRangeState.
   */
  val activeRangeMapper: (Any) -> ActiveRangeState = { it as ActiveRangeState }

  fun <R> rangeFlow(rangeStream: Flow<R>, resultJob: Job): Flow<R> = rangeStream

  /** Shares [rangeStream] in [scope] while subscribed, bound to [resultJob]. */
  fun activeRangeState(
    rangeStream: Flow<ActiveRangeState>,
    scope: CoroutineScope,
    resultJob: Job
  ): StateFlow<ActiveRangeState> = rangeStream.stateIn(
    scope,
    JobAwareSharingStarted(resultJob, SharingStarted.WhileSubscribed()),
    ActiveRangeState.UNKNOWN
  )
}
