package com.veltavo.adtech.eventstreams.attributes

import com.veltavo.adtech.common.MediaPosition

/**
 * Playhead snapshot; wallClockTime is epoch milliseconds, so a value of 1000 means one second
 * after the epoch.
 */
interface PlayheadAttributes {
    /**
     * Position of the playhead in the video structure.
     */
    val contentPosition: MediaPosition

    /**
     * Position of the playhead in the stream.
     */
    val streamPosition: MediaPosition

    /**
     * Offset in milliseconds from the beginning of the epoch (midnight, January 1, 1970)
     */
    val wallClockTime: Long

}
