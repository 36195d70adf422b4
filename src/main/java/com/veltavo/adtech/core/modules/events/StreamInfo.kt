package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration

/**
 * The state of the stream when an event happened: where playback stood and the stream's total
 * time then.
 */
data class StreamInfo(
    val playbackPosition: PlaybackPosition,
    val totalTime: Duration,
)
