package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.eventstreams.attributes.PlaybackAttributes
import com.veltavo.adtech.eventstreams.models.StartType

/**
 * What every stream event carries: the stream session, the playhead, and when it happened.
 */
interface EventSchema : PlaybackAttributes {
    /** Wall clock of the event in epoch milliseconds. */
    fun timestamp(): Long = wallClockTime

    /** Identifier of the playback the event belongs to. */
    fun playbackId(): String = clientStreamType

    /** How the playback was started. */
    fun playbackType(): StartType = startType
}
