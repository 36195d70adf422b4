/*
 * Lets an event supply only a timestamp and stream info; the playback position, total time and
 * timing are all derived from those two.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

/**
 * The stream time and state an event carries.
 */
interface EventPayload {
    val timestamp: MediaPosition
    val streamInfo: StreamInfo

    /**
     * This and totalTime read through to streamInfo on every access, so they always match the
     * current stream info.
     */
    val playbackPosition: PlaybackPosition
        get() = streamInfo.playbackPosition

    val totalTime: Duration
        get() = streamInfo.totalTime

    /** When the event happened: its stream time and where playback stood. */
    val eventTiming: EventTiming
        get() = EventTiming(timestamp, streamInfo.playbackPosition)
}
