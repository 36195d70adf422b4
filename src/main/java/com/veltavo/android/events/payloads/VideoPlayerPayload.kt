/*
 * Builds a videoPlayer event from a header and video id; stream type and playback type appear only
 * once their setters are called.
 */
package com.veltavo.android.events.payloads

/**
 * A step of the video player around a stream request.
 */
class VideoPlayerPayload(header: Header, videoId: String) : EventPayload("videoPlayer") {
    init {
        put("header", header)
        put("videoId", videoId)
    }

    fun setStreamType(streamType: String) = put("streamType", streamType)

    fun setPlaybackType(playbackType: String) = put("playbackType", playbackType)
}
