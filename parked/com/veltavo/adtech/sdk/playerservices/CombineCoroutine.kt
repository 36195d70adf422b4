package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private suspend fun CoroutineScope.combine(
        combiner: suspend (FlowCollector<*>, PlayerEvent.ContentMetadataEvent, Deferred<PlaybackResolutionState>, Flow<*>) -> Unit,
        collector: FlowCollector<*>,
        playbackResolutionStart: PlayerEvent.ContentMetadataEvent,
        result: Flow<*>,

        resolution: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        stream: Deferred<Result<StreamInfo>>
) {
    // Resolution and stream info are merged into one state asynchronously, so the combiner is not
    // held up by them.
    val playbackResolution = async {
        resolveStream(
                resolution,
                stream
        )
    }

    // The combiner gets the pending state rather than a result and must await it itself.
    combiner(collector, playbackResolutionStart, playbackResolution, result)
}
