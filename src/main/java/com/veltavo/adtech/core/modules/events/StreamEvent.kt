/*
 * Sets up the events tied to one stream request, each holding that request. The class is sealed,
 * so a when over its subclasses, as in the event streams tracker, can cover every case without an
 * else branch.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.PlayerError
import com.veltavo.adtech.core.models.StreamRequest

/**
 * Events of a requested stream before and around its metadata load.
 */
sealed class StreamEvent : PlayerEvent(), StreamLifecycleEvent {
    /**
     * The tracker reads the video id, playback id, stream type and start type from this.
     */
    abstract val request: StreamRequest

    override fun toString(): String = "$name: ${request.videoId} / ${request.playbackId}"

    /** A stream was requested: a new individual stream and a new playhead begin. */
    data class Start(override val request: StreamRequest) : StreamEvent(),
        StreamLifecycleEvent.StreamBoundaryEvent, PlayheadEvents.PlayheadStarted {
        /**
         * Implementing both markers lets consumers that match either a stream boundary or a new
         * playhead treat a stream request as both.
         */
        override val name = "stream-start"
    }

    /** The same stream is requested again (on a cast connection). */
    data class Request(override val request: StreamRequest) : StreamEvent() {
        override val name = "stream-request"
    }

    /** The player failed before the stream's metadata loaded. */
    data class Error(override val request: StreamRequest, val playerError: PlayerError) : StreamEvent() {
        override val name = "stream-error"
    }

    /** The player exited before the stream's metadata loaded. */
    data class Exit(override val request: StreamRequest) : StreamEvent() {
        override val name = "stream-exit"
    }

    /** The content metadata of a stream was requested. */
    data class ContentMetadataRequest(override val request: StreamRequest) : StreamEvent() {
        override val name = "content-metadata-request"
    }
}
