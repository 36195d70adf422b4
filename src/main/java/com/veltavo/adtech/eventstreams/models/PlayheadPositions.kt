/*
 * A snapshot of playhead positions, built directly or copied from a StreamTime.
 */
package com.veltavo.adtech.eventstreams.models

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.eventstreams.attributes.PlayheadAttributes

class PlayheadPositions(
    override val contentPosition: MediaPosition,
    override val streamPosition: MediaPosition,
    override val wallClockTime: Long,
) : PlayheadAttributes {
    /**
     * Wall-clock time is stored as its millis value, giving a plain Long.
     */
    constructor(streamTime: StreamTime) : this(
        streamTime.contentPosition,
        streamTime.streamPosition,
        streamTime.wallClockTime.millis,
    )
}
