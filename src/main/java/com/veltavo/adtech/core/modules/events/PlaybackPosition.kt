/*
 * Describes where playback stands: stream and content positions, the stream and content time
 * played so far, and a timestamp. EMPTY gives one shared all-zero value for places where none is
 * known.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition

interface PlaybackPosition {

    companion object {
        /**
         * Shared instance with every position, duration and timestamp set to zero.
         */
        val EMPTY = object : PlaybackPosition {
            override val streamPosition: MediaPosition = MediaPosition(0L)
            override val contentPosition: MediaPosition = MediaPosition(0L)
            override val streamDuration: Duration = Duration(0L)
            override val contentDuration: Duration = Duration(0L)
            override val timestamp: Duration = Duration(0L)
        }
    }

    val streamPosition: MediaPosition

    val contentPosition: MediaPosition

    val streamDuration: Duration

    /**
     * In CoordinatorPlaybackEvent this is the stream time played less the ad time.
     */
    val contentDuration: Duration

    val timestamp: Duration
}
