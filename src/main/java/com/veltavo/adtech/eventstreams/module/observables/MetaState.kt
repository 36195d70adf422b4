/*
 * Holds one immutable snapshot of the stream's progress and playback flags, alongside its ad
 * breaks.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.common.MediaPosition

/**
 * Only adBreaks is required; the defaults describe a stream that has not started and is paused
 * rather than playing.
 */
data class MetaState(
    val adBreaks: List<AdBreak>,
    val streamStarted: Boolean = false,
    val contentStarted: Boolean = false,
    val lastSegmentStarted: Segment? = null,
    val isStreamCompleted: Boolean = false,
    val isPlaying: Boolean = false,
    val isPaused: Boolean = true,
    val isSeeking: Boolean = false,
    val seekDestination: MediaPosition? = null
)
