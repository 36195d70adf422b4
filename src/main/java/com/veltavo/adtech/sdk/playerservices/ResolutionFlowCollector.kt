/*
 * Handles each ContentMetadataEvent in a flow of them. For each event it builds a timeline flow
 * tied to that event and to the player state and destroy streams, then runs
 * collectCombinedPlayback inside a new coroutineScope. Because emit suspends in coroutineScope,
 * the next metadata event is taken only after every coroutine started for the current one has
 * finished.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.coroutineScope

/**
 * transform gets an ActiveRangeSource receiver, the start event, the deferred resolution and
 * stream results, a deferred exit state and the timeline flow; collector is handed on to
 * collectCombinedPlayback unchanged.
 */
internal class ResolutionFlowCollector<T>(private val collector: FlowCollector<T>,
                                         private val playerStates: Observable<PlayerEvent>,
                                         private val playerDestroyed: Observable<LifecycleEvent.OnDestroyEvent>,
                                         private val observables: PlayerEventObservables,
                                         private val scheduler: Scheduler,
                                         private val transform: suspend ActiveRangeSource<T>.(PlayerEvent.ContentMetadataEvent, Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>, Deferred<Result<StreamInfo>>, Deferred<PlaybackExitState>, Flow<TimelineUpdatedEvent>) -> Unit)
    : FlowCollector<PlayerEvent.ContentMetadataEvent>
{
    override suspend fun emit(value: PlayerEvent.ContentMetadataEvent)
    {
        val playbackResolutionStart = value
        val result = playerStatesFlow(playbackResolutionStart, playerStates, playerDestroyed)

        coroutineScope { collectCombinedPlayback(
                observables,
                scheduler, playerDestroyed,
                transform, collector, playbackResolutionStart,
                result, playerStates
        ) }
    }
}
