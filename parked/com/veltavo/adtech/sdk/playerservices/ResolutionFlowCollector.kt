package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.StreamInfo
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.v2

private class ResolutionFlowCollector<T>(private val collector: FlowCollector<T>,
                                         private val exitingObservable: Observable<*>,
                                         private val destroyedObservable: Observable<*> ,
                                         private val observables: PlayerEventObservables,
                                         private val scheduler: Scheduler,
                                         private val combiner: suspend (FlowCollector<*>, PlayerEvent.ContentMetadataEvent, Deferred<PlaybackResolutionState>, Flow<*>, Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>, Deferred<Result<StreamInfo>>) -> Unit)
    : FlowCollector<T>
{
    override suspend fun emit(value: T)
    {
        // Every value emitted here must be a ContentMetadataEvent; anything else throws
        // ClassCastException.
        val playbackResolutionStart = value as PlayerEvent.ContentMetadataEvent
        // Each content start builds its own player-state flow, bounded by the exiting and
        // destroyed observables.
        val result = playerStatesFlow(playbackResolutionStart, exitingObservable, destroyedObservable)

        // Collection for this content start is handed to CombinedPlaybackCollector, which receives
        // the same observables, scheduler and combiner as this collector.
        v2.c(CombinedPlaybackCollector(
                observables,
                scheduler, destroyedObservable,
                combiner, collector, playbackResolutionStart,
                result, exitingObservable
        ))
    }
}
