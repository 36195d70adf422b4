package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

private suspend fun CoroutineScope.combineWithStream(
        combinerWithStream: suspend (ActiveRangeSource, PlayerEvent.ContentMetadataEvent, Deferred<PlaybackResolutionState>, Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>, Flow<*>) -> Unit,
        activeRangeSource: ActiveRangeSource,
        playbackResolutionStart: PlayerEvent.ContentMetadataEvent,
        resolution: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        result: Flow<*>,
        restartResolution: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        restartStream: Deferred<Result<StreamInfo>>
) {
    // Only the restart pair feeds the new state; the earlier resolution is passed on unchanged
    // next to it.
    val playbackResolution = async {
        resolveStream(
                restartResolution,
                restartStream
        )
    }

    // The combiner gets both the fresh restart state and the original resolution, so it can
    // compare or fall back between them.
    combinerWithStream(
            activeRangeSource,
            playbackResolutionStart,
            playbackResolution,
            resolution,
            result
    )
}
