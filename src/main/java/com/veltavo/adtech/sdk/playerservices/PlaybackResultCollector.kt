/*
 * Works out how a playback ended by racing three Rx signals: a completed event, a new
 * content-metadata event, or the player exiting. The exiting signal is paired with the first
 * unhandled error seen so far. The first signal to arrive is returned from this suspending call.
 * If every source completes without one, ExitedWithErrorState is built with no arguments.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.orNull
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.ofType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.rx2.asFlow
import java.util.NoSuchElementException

/**
 * Awaits the [PlaybackExitState] signalled by [playbackStates] or by the player exiting,
 * falling back to [PlaybackExitState.ExitedWithErrorState] when no signal arrives.
 */
internal suspend fun awaitPlaybackResult(
  playbackStates: Observable<PlayerEvent>,
  observables: PlayerEventObservables,
  observeScheduler: Scheduler,
): PlaybackExitState {
  return try {
    // startWith(Empty) gives withLatestFrom a value from the start, so an exit with no earlier
    // unhandled error still emits and carries Empty.
    val errorState =
        playbackStates.ofType<PlayerEvent.ErrorEvent>().filter(::isFileLevelError)
            .take(1).map(::errorEventToState).startWith(FlaggedItem.Empty)
    val completedState =
        playbackStates.ofType<PlayerEvent.PlayerCompletedEvent>().map(::completedEventToState)
    val metadataState =
        playbackStates.ofType<PlayerEvent.ContentMetadataEvent>().map(::contentMetadataEventToState)
    val exitingState =
        observables.playerExitingObservable().observeOn(observeScheduler)
            .withLatestFrom(errorState) { _, lastError -> exitingWithLatestToState(lastError) }
    // take(1) keeps only the first signal. If the merged stream completes empty, first() throws
    // NoSuchElementException.
    Observable.merge(completedState, metadataState, exitingState).take(1).asFlow().first()
  } catch (_: NoSuchElementException) {
    PlaybackExitState.ExitedWithErrorState()
  }
}

/** An error the player did not recover from ends the file. */
private fun isFileLevelError(event: PlayerEvent.ErrorEvent): Boolean = !event.isHandled

private fun errorEventToState(event: PlayerEvent.ErrorEvent): FlaggedItem<PlayerEvent.ErrorEvent> =
  FlaggedItem.Present(event)

private fun completedEventToState(event: PlayerEvent.PlayerCompletedEvent): PlaybackExitState =
  PlaybackExitState.CompletedExitState

/**
 * A new content metadata event means playback has moved on to another stream.
 */
private fun contentMetadataEventToState(event: PlayerEvent.ContentMetadataEvent): PlaybackExitState =
  PlaybackExitState.SwitchedToNextStreamExitState

private fun exitingWithLatestToState(lastError: FlaggedItem<PlayerEvent.ErrorEvent>): PlaybackExitState =
  PlaybackExitState.ExitedWithErrorState(lastError.orNull())
