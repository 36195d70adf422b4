/*
 * Classifies a stream's mode as an ad-tech stream type. StreamInfo.streamType reads its streamMode
 * and delegates to fromStreamMode.
 */
package com.veltavo.adtech.sdk.compat.services

import com.veltavo.adtech.core.models.StreamType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode

internal fun StreamInfo.streamType(): StreamType {
    return streamMode.fromStreamMode()
}

internal fun StreamMode.fromStreamMode(): StreamType {
    return when (this) {
        // Both start-over modes map to STARTOVER. Any mode other than these and Channel counts as
        // VOD.
        StreamMode.StartOverLive, StreamMode.StartOverOnNow -> StreamType.STARTOVER
        StreamMode.Channel -> StreamType.SIMULCAST
        else -> StreamType.VOD
    }
}
