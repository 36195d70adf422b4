/*
 * Schema of the player steps in EventName, built on the stream session attributes rather than on
 * EventSchema and its playback attributes.
 */
package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.eventstreams.attributes.StreamSessionAttributes
import com.veltavo.adtech.eventstreams.models.StartType

/**
 * A step of the video player before playback: stream initiated, playback requested, exit before
 * the start, cast.
 */
interface PlayheadEvent : StreamSessionAttributes {
    val eventName: EventName

    /**
     * Unlike EventSchema, there is no default here, so implementers supply the timestamp.
     */
    fun timestamp(): Long
    fun playbackId(): String = clientStreamType
    fun playbackType(): StartType? = startType

    enum class EventName {
        STREAM_INITIATE,
        PLAYBACK_REQUEST,
        EXIT_BEFORE_START,
        CAST_SUCCESS,
    }
}
