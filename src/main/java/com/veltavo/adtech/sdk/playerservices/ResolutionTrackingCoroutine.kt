/*
 * Starts two child coroutines on the same resolutions flow, one awaiting the resolution end result
 * and one awaiting the stream info. It also builds a timeline flow from the player observables and
 * passes all three, together with the start event, to the combiner, with the collector as its
 * receiver.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import io.reactivex.Observable
import io.reactivex.Scheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> CoroutineScope.resolutionTrackingCoroutine(
        observables: PlayerEventObservables,
        scheduler: Scheduler,
        stop: Observable<*>,
        combiner: suspend FlowCollector<T>.(PlayerEvent.ContentMetadataEvent, Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>, Deferred<Result<StreamInfo>>, Flow<TimelineUpdatedEvent>) -> Unit,
        collector: FlowCollector<T>,
        playbackResolutionStart: PlayerEvent.ContentMetadataEvent,

        resolutions: Flow<Result<PlayerEvent>>
) {
    val resolution = async { awaitResolution(resolutions) }
    val stream = async { awaitStreamInfo(resolutions) }
    // Timeline updates are observed on the scheduler and stop once stop emits, which bounds the
    // flow the combiner collects.
    val timelinesFlow = eventFlow(observables
            .timelineUpdateObservable.observeOn(scheduler)
            .takeUntil(stop))

    combiner(collector, playbackResolutionStart, resolution, stream, timelinesFlow)
}
