/*
 * Small adapters: supportsSsai is true only for SIMULCAST and STARTOVER, and a Long maps to a
 * MediaPosition through positionAt, using the stream time converted to a PlaybackPosition.
 */
package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.common.DurationUtils.positionAt
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.PlaybackPosition
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.events.StreamTime

internal fun StreamType.supportsSsai(): Boolean {
    return when (this) {
        StreamType.SIMULCAST, StreamType.STARTOVER -> true
        else -> false
    }
}

internal fun Long.toPositionAt(streamTime: StreamTime): MediaPosition = positionAt(streamTime.toStreamTime())

internal fun StreamTime.toStreamTime(): PlaybackPosition {
    return PlaybackPosition(timestamp, streamPosition)
}
