/*
 * Identifies a requested stream by its video and playback ids, along with how playback starts and
 * what kind of stream it is.
 */
package com.veltavo.adtech.core.models

/**
 * What was asked for when a stream or its content metadata was requested.
 */
interface StreamRequest {
    val videoId: String
    val playbackId: String
    val playbackStartType: PlaybackStartType
    val streamType: StreamType
}
