/*
 * Merges the deferred restart resolution and restart stream into one PlaybackResolutionState by
 * running resolveStream in a child coroutine. It then calls combinerWithStream with the
 * ActiveRangeSource, the start event, that pending state, the pending exit state and the timeline
 * flow. Unlike combineCoroutine, the combiner is a plain parameter rather than a receiver lambda,
 * and this function awaits neither deferred it passes on.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

internal suspend fun <T> CoroutineScope.combineWithStreamCoroutine(
        combinerWithStream: suspend (ActiveRangeSource<T>, PlayerEvent.ContentMetadataEvent, Deferred<PlaybackResolutionState>, Deferred<PlaybackExitState>, Flow<TimelineUpdatedEvent>) -> Unit,
        activeRangeSource: ActiveRangeSource<T>,
        playbackResolutionStart: PlayerEvent.ContentMetadataEvent,
        exitState: Deferred<PlaybackExitState>,
        result: Flow<TimelineUpdatedEvent>,
        restartResolution: Deferred<Result<PlayerEvent.PlaybackInfoResolutionEndEvent>>,
        restartStream: Deferred<Result<StreamInfo>>
) {
    // The resolution and the selected stream are merged into one state.
    val playbackResolution = async {
        // The restart deferreds reach resolveStream only through this child, so combinerWithStream
        // never receives them directly.
        resolveStream(
                restartResolution,
                restartStream
        )
    }

    // The combiner gets the merged state and the exit state, and awaits each itself.
    combinerWithStream(
            activeRangeSource,
            playbackResolutionStart,
            playbackResolution,
            exitState,
            result
    )
}
