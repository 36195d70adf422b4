/*
 * Exposes a playback's ids and stream kind through one interface. toPlaybackContext adapts loaded
 * metadata to it, turning missing session ids into empty strings and using the video id when there
 * is no ad content id.
 */
package com.veltavo.adtech.core.models

import com.veltavo.adtech.core.modules.events.LoadedMetadata

/**
 * Who a playback is: its ids, how it started and what kind of stream it is.
 */
interface PlaybackContext {
    fun playbackId(): String
    fun playbackStartType(): PlaybackStartType

    /** The ad session the stream provider opened ("" when there is none). */
    fun adSessionId(): String

    val videoId: String
    val streamProviderSessionId: String
    val streamType: StreamType

    fun contentId(): String
}

/**
 * The playback context of a loaded content.
 */
fun LoadedMetadata.toPlaybackContext(): PlaybackContext {
    val loaded = this
    return object : PlaybackContext {
        override fun playbackId(): String = loaded.eventId
        override fun playbackStartType(): PlaybackStartType = loaded.playbackInfo
        override fun adSessionId(): String = loaded.playbackResponse?.sessionId.orEmpty()
        /**
         * These vals are read once, when the object is built, while the functions read loaded on
         * every call.
         */
        override val videoId: String = loaded.videoId
        override val streamProviderSessionId: String = loaded.streamProviderSessionId.orEmpty()
        override val streamType: StreamType = loaded.streamType
        override fun contentId(): String = loaded.videoMetadata.adContentId ?: loaded.videoId
    }
}
