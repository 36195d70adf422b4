/*
 * Converts the player's Rx event streams into coroutine flows that follow each content metadata
 * event until playback info resolution and stream selection finish, fail, or are cut short.
 * Playback state events are shared and end when the player is destroyed, and each
 * ContentMetadataEvent starts its own per-content pipeline. playerStateFlow turns the relevant
 * events into Result values and stops at the first failure or StreamInfoEvent.
 * awaitFirstResolution and awaitFirstStreamInfo each take the first matching Result from that
 * flow. resolveStreamPlayback combines the two deferred results into a PlaybackResolutionState,
 * choosing the state from the exception type.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState.ExitBeforeResolution
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState.ResolutionErrorState
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState.ResolutionSuccessState
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState.SwitchedToNextStreamBeforeResolution
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import java.util.NoSuchElementException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.supervisorScope

/**
 * Used with take so that only the first emission is passed on and the stream then completes.
 */
private const val ONE = 1L

/**
 * The internal functions up to playerStatesFlow only delegate to the private implementations
 * below.
 */
internal fun eventFlow(timelineUpdates: Observable<TimelineUpdatedEvent>) = timelineUpdates.toFlow()

internal suspend fun resolveStream(
    playbackResolutionEnd: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
    selectedStream: Deferred<Result<StreamInfo>>,
) = resolveStreamPlayback(playbackResolutionEnd, selectedStream)

internal suspend fun awaitResolution(playerStates: Flow<Result<PlayerEvent>>) =
    playerStates.awaitFirstResolution()

internal suspend fun awaitStreamInfo(playerStates: Flow<Result<PlayerEvent>>) =
    playerStates.awaitFirstStreamInfo()

internal fun playerStatesFlow(
    currentMetadata: PlayerEvent.ContentMetadataEvent,
    playerStates: Observable<PlayerEvent>,
    playerExit: Observable<LifecycleEvent.OnDestroyEvent>,
) = playerStateFlow(currentMetadata, playerStates, playerExit)

/**
 * The subject subscribes to the source as soon as this runs, not when the flow is collected, so
 * the latest event is replayed to a later collector; consecutive equal events are then dropped.
 */
private fun Observable<TimelineUpdatedEvent>.toFlow(): Flow<TimelineUpdatedEvent> =
    BehaviorSubject.create<TimelineUpdatedEvent>()
        .also { this.subscribe(it) }
        .asFlow()
        .distinctUntilChanged { old, new -> old == new }

@Suppress("SwallowedException")
private suspend fun resolveStreamPlayback(
    playbackResolutionEnd: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
    selectedStream: Deferred<Result<StreamInfo>>,
): PlaybackResolutionState {
    // The resolution end is awaited before the stream, so if it fails the selected stream is never
    // awaited and its failure is the one reported.
    val resolution = runCatching {
        ResolutionSuccessState(
            playbackInfoResolutionEndEvent = playbackResolutionEnd.await().getOrThrow(),
            selectedStream = selectedStream.await().getOrThrow(),
        )
    }

    // With no exception, getOrThrow just returns the success state.
    val throwable = resolution.exceptionOrNull()
        ?: return resolution.getOrThrow()

    // Any exception type not listed here still becomes an error state, with a null event.
    return when (throwable) {

        is PlaybackErrorException ->
            ResolutionErrorState(errorEvent = throwable.errorEvent)

        is PlayerSwitchedBeforeStartException -> SwitchedToNextStreamBeforeResolution

        is PlayerExitedBeforeStartException -> ExitBeforeResolution

        else -> ResolutionErrorState(errorEvent = null)
    }
}

private suspend fun Flow<Result<PlayerEvent>>.awaitFirstResolution(): Result<PlayerEvent.PlaybackInfoResolutionEndEvent> =
    try {
        // A success holding some other event folds to null and is skipped while collection
        // continues. A ResolutionEnd success, or any failure, is emitted and stops the flow, so
        // first() returns it.
        transformWhile {

            val state = it.fold(
                onSuccess = { event ->
                    (event as? PlayerEvent.PlaybackInfoResolutionEndEvent)?.let { resolutionEnd -> Result.success(resolutionEnd) }
                },
                onFailure = { error -> Result.failure<PlayerEvent.PlaybackInfoResolutionEndEvent>(error) },
            )

            if (state != null) {
                emit(state)
                false
            } else {
                true
            }
        }.first()
    } catch (e: NoSuchElementException) {
        // The upstream completed without a matching event or failure, which is reported the same
        // way as the player exiting.
        Result.failure(PlayerExitedBeforeStartException())
    }

private suspend fun Flow<Result<PlayerEvent>>.awaitFirstStreamInfo(): Result<StreamInfo> =
    try {
        // Same scheme as awaitFirstResolution, but it matches StreamInfoEvent and unwraps its
        // streamInfo.
        transformWhile {
            val state = it.fold(
                onSuccess = { event ->
                    (event as? PlayerEvent.StreamInfoEvent)?.let { streamEvent -> Result.success(streamEvent.streamInfo) }
                },
                onFailure = { error -> Result.failure<StreamInfo>(error) },
            )
            if (state != null) {
                emit(state)
                false
            } else {
                true
            }
        }.first()
    } catch (e: NoSuchElementException) {
        Result.failure(PlayerExitedBeforeStartException())
    }

/**
 * Emits the first destroy event, then completes.
 */
internal fun PlayerEventObservables.playerDestroyedObservable(): Observable<LifecycleEvent.OnDestroyEvent> =
    lifecycleEventObservable
        .ofType(LifecycleEvent.OnDestroyEvent::class.java)
        .take(ONE)

/**
 * Completes after whichever comes first: a resume event or a destroy event.
 */
internal fun PlayerEventObservables.playerExitingObservable(): Observable<SessionAware> = Observable.merge(
    playbackStateEventsObservable
        .ofType(PlayerEvent.PlayerResumedEvent::class.java),
    lifecycleEventObservable
        .ofType(LifecycleEvent.OnDestroyEvent::class.java),
)
    .take(ONE)

/**
 * takeUntil passes the first new ContentMetadataEvent downstream and then completes. The cast to
 * SessionAware lets the single destroy event merge into the same stream.
 */
private fun playerStateFlow(
    currentMetadata: PlayerEvent.ContentMetadataEvent,
    playerStates: Observable<PlayerEvent>,
    playerExit: Observable<LifecycleEvent.OnDestroyEvent>,
): Flow<Result<PlayerEvent>> = playerStates.filter {
    // Handled errors are dropped. A metadata event equal to the current one is also dropped, so a
    // re-sent copy does not count as a switch.
    when (it) {
        is PlayerEvent.PlaybackInfoResolutionEndEvent,
        is PlayerEvent.StreamInfoEvent,
        -> true

        is PlayerEvent.ErrorEvent -> !it.isHandled

        is PlayerEvent.ContentMetadataEvent -> it != currentMetadata

        else -> false
    }
}.takeUntil { it is PlayerEvent.ContentMetadataEvent }
    .cast(SessionAware::class.java)
    .mergeWith(playerExit.take(ONE))
    .asFlow()
    .transformWhile {
        // A SessionAware that is neither kind of event is skipped without emitting anything.
        val state: Result<PlayerEvent> = when (it) {
            is PlayerEvent.ErrorEvent ->
                Result.failure(PlaybackErrorException(errorEvent = it))

            is LifecycleEvent.OnDestroyEvent ->
                Result.failure(PlayerExitedBeforeStartException())

            is PlayerEvent.ContentMetadataEvent ->
                Result.failure(PlayerSwitchedBeforeStartException())

            is PlayerEvent ->
                Result.success(it)

            else ->
                return@transformWhile true
        }
        emit(state)
        // Collection goes on only after a success that is not stream info. For example,
        // ResolutionEnd then StreamInfoEvent emits both and stops, while an ErrorEvent emits one
        // failure and stops.
        !(state.isFailure || state.getOrNull() is PlayerEvent.StreamInfoEvent)
    }

/**
 * coroutineScope waits for every child started by combineCoroutine, so the per-metadata block does
 * not return while that work is still running.
 */
internal inline fun <T> PlayerEventObservables.observePlayerFlow(
    observeOnScheduler: Scheduler,
    crossinline transform: suspend FlowCollector<T>.(
        playerState: PlayerEvent.ContentMetadataEvent,
        resolutionState: Deferred<PlaybackResolutionState>,
        streamState: Flow<TimelineUpdatedEvent>,
    ) -> Unit,
) = observePlayerStates(observeOnScheduler = observeOnScheduler) { playerState, resolutionState, streamState, eventFlow ->
    coroutineScope {
        combineCoroutine(
            { state, resolution, events -> transform(state, resolution, events) },
            this@observePlayerStates,
            playerState,
            eventFlow,
            resolutionState,
            streamState,
        )
    }
}

internal fun <T> PlayerEventObservables.observePlayerStates(
    observeOnScheduler: Scheduler,
    transform: suspend FlowCollector<T>.(
        playerState: PlayerEvent.ContentMetadataEvent,
        resolutionState: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        streamState: Deferred<Result<StreamInfo>>,
        eventFlow: Flow<TimelineUpdatedEvent>,
    ) -> Unit,
): Flow<T> {
    // share lets the destroy signal be used both to stop playback states and inside each
    // per-content pipeline over one upstream subscription.
    val playerDestroyed = playerDestroyedObservable()
        .observeOn(observeOnScheduler)
        .share()

    // takeUntil completes the playback states, and with them the metadata stream, once the player
    // is destroyed.
    val playbackStates = playbackStateEventsObservable
        .observeOn(observeOnScheduler)
        .takeUntil(playerDestroyed)
        .share() // this share since we _might_ want to subscribe to it from several places

    val contentMetadata = playbackStates
        .ofType(PlayerEvent.ContentMetadataEvent::class.java)

    // transformLatest cancels the block for the previous metadata event when a new one arrives, so
    // only the newest content is tracked.
    return contentMetadata.asFlow()
        .transformLatest { playerState ->
            val playerStates = playerStatesFlow(playerState, playbackStates, playerDestroyed)

            // supervisorScope keeps one failing child from cancelling its siblings, and waits for
            // all of them before the block ends.
            supervisorScope {
                resolutionTrackingCoroutine(
                    this@observePlayerStates,
                    observeOnScheduler,
                    playerDestroyed,
                    transform,
                    this@transformLatest,
                    playerState,
                    playerStates,
                )
            }
        }
}

/**
 * Same wrapping as observePlayerFlow, but over observePlayerResolutions, adding the exit state and
 * the ActiveRangeSource to the transform.
 */
internal inline fun <T> PlayerEventObservables.observePlayerStreams(
    observeOnScheduler: Scheduler,
    crossinline transform: suspend (
        source: ActiveRangeSource<T>,
        playerState: PlayerEvent.ContentMetadataEvent,
        resolutionState: Deferred<PlaybackResolutionState>,
        exitingState: Deferred<PlaybackExitState>,
        eventFlow: Flow<TimelineUpdatedEvent>,
    ) -> Unit,
): Flow<T> {
    return observePlayerResolutions(observeOnScheduler = observeOnScheduler) { playerState, resolutionState, streamState, exitState, eventFlow ->
        coroutineScope {
            combineWithStreamCoroutine(
                { source, state, resolution, exit, events -> transform(source, state, resolution, exit, events) },
                this@observePlayerResolutions,
                playerState,
                exitState,
                eventFlow,
                resolutionState,
                streamState,
            )
        }
    }
}

internal fun <T> PlayerEventObservables.observePlayerResolutions(
    observeOnScheduler: Scheduler,
    transform: suspend ActiveRangeSource<T>.(
        playerState: PlayerEvent.ContentMetadataEvent,
        resolutionState: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        streamState: Deferred<Result<StreamInfo>>,
        exitingState: Deferred<PlaybackExitState>,
        eventFlow: Flow<TimelineUpdatedEvent>,
    ) -> Unit,
): Flow<T> {
    // Same shared destroy and playback pipeline as in observePlayerStates.
    val playerDestroyed = playerDestroyedObservable()
        .observeOn(observeOnScheduler)
        .share()

    val playbackStates = playbackStateEventsObservable
        .observeOn(observeOnScheduler)
        .takeUntil(playerDestroyed)
        .share() // this share since we _might_ want to subscribe to it from several places

    val contentMetadata = playbackStates
        .ofType(PlayerEvent.ContentMetadataEvent::class.java)

    val playerEvents = contentMetadata.asFlow()

    // Each collection of the returned flow builds its own ResolutionFlowCollector around the
    // downstream collector. Unlike observePlayerStates, metadata events reach it directly, without
    // transformLatest.
    return flow {
        val collector = ResolutionFlowCollector(
            collector = this,
            playerStates = playbackStates,
            playerDestroyed = playerDestroyed,
            observables = this@observePlayerResolutions,
            scheduler = observeOnScheduler,
            transform = transform,
        )
        // Suspends until the metadata stream completes, which happens once the player is
        // destroyed.
        playerEvents.collect(collector)
    }
}
