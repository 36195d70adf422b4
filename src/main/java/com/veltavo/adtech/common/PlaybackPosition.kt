package com.veltavo.adtech.common

/**
 * A moment of playback: its wall clock (program date time) and its stream position.
 */
data class PlaybackPosition(
    val timestamp: Duration,
    val streamPosition: MediaPosition,
)
