/*
 * Requires only a playback position, which covers both stream and content.
 */
package com.veltavo.adtech.core.modules.events

/**
 * An event that carries where playback stood in the stream and in the content.
 */
interface PlaybackEvent {
    val playbackPosition: PlaybackPosition
}
