/*
 * One-to-one conversions from the core playback enums into this module's StartType and StreamKind.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType

fun PlaybackStartType.toStartType(): StartType = when (this) {
    PlaybackStartType.USER_INITIATED -> StartType.USER_INITIATED
    PlaybackStartType.AUTO -> StartType.AUTO
    PlaybackStartType.CONTINUOUS -> StartType.CONTINUOUS
    PlaybackStartType.END_CARD -> StartType.END_CARD
}

/**
 * STARTOVER maps to LIVE and SIMULCAST maps to CHANNEL; only VOD keeps its name.
 */
fun StreamType.toStreamType(): StreamKind = when (this) {
    StreamType.STARTOVER -> StreamKind.LIVE
    StreamType.SIMULCAST -> StreamKind.CHANNEL
    StreamType.VOD -> StreamKind.VOD
}
