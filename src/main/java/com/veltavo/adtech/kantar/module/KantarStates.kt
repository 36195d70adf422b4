/*
 * Derives the starting position and duration of the playback state from loaded metadata. It also
 * maps a playhead to the position that is reported: the content offset for VOD, and the playhead
 * timestamp in milliseconds for the other stream types.
 */
package com.veltavo.adtech.kantar.module

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.timeline.contentDuration
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlaybackPosition

internal fun createInitialState(loadedMetadata: LoadedMetadata): PlaybackState {
    return PlaybackState(
        position = if (loadedMetadata.streamType == StreamType.VOD) {
            loadedMetadata.videoMetadata.startPositionInMs
        } else {
            // Non-VOD streams track clock time, so the initial position is the current epoch
            // milliseconds.
            MediaPosition(System.currentTimeMillis())
        },
        duration = durationFor(loadedMetadata),
    )
}

internal fun durationFor(loadedMetadata: LoadedMetadata): Duration =
    when (loadedMetadata.streamType) {
        // A missing playback response, or one without a content duration, yields a zero duration
        // instead of null.
        StreamType.VOD -> loadedMetadata.playbackResponse?.contentDuration() ?: Duration(0)
        StreamType.SIMULCAST, StreamType.STARTOVER -> Duration(0)
    }

internal fun PlaybackPosition.contentPositionFor(streamType: StreamType): MediaPosition =
    when (streamType) {
        StreamType.VOD -> contentPosition
        else -> MediaPosition(timestamp.millis)
    }
