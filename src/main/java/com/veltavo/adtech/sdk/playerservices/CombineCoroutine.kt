/*
 * Starts resolveStream in a child coroutine of the receiver scope, which merges the deferred
 * resolution and stream results into one PlaybackResolutionState. It then runs the combiner with
 * the collector as its receiver, passing the start event, that still-pending state and the
 * timeline flow.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T> CoroutineScope.combineCoroutine(
        combiner: suspend FlowCollector<T>.(PlayerEvent.ContentMetadataEvent, Deferred<PlaybackResolutionState>, Flow<TimelineUpdatedEvent>) -> Unit,
        collector: FlowCollector<T>,
        playbackResolutionStart: PlayerEvent.ContentMetadataEvent,
        result: Flow<TimelineUpdatedEvent>,

        resolution: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        stream: Deferred<Result<StreamInfo>>
) {
    // async returns at once, so the combiner can start before resolution finishes and has to await
    // this Deferred itself.
    val playbackResolution = async {
        resolveStream(
                resolution,
                stream
        )
    }

    combiner(collector, playbackResolutionStart, playbackResolution, result)
}
