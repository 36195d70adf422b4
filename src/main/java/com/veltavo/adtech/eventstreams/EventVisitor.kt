package com.veltavo.adtech.eventstreams

import com.veltavo.adtech.eventstreams.schema.AdBreakStartEvent
import com.veltavo.adtech.eventstreams.schema.AdClickEvent
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.AdStartEvent
import com.veltavo.adtech.eventstreams.schema.BreakEndEvent
import com.veltavo.adtech.eventstreams.schema.ErrorEvent
import com.veltavo.adtech.eventstreams.schema.PlayheadEvent
import com.veltavo.adtech.eventstreams.schema.SessionEvent
import com.veltavo.adtech.eventstreams.schema.StreamEndEvent
import com.veltavo.adtech.eventstreams.schema.StreamStartEvent

/**
 * Receives EventStream events, with one method for each event type.
 */
interface EventVisitor {
    /**
     * When the stream starts.
     */
    fun onStreamStart(data: StreamStartEvent)

    /**
     * When a playhead event is emitted.
     */
    fun onPlayhead(data: PlayheadEvent)

    /**
     * When an ad starts.
     */
    fun onAdStart(data: AdStartEvent)

    /**
     * When an ad break starts.
     */
    fun onAdBreakStart(data: AdBreakStartEvent)

    /**
     * When the stream ends.
     */
    fun onStreamEnd(data: StreamEndEvent)

    /**
     * When an error occurs.
     */
    fun onError(data: ErrorEvent)

    /**
     * When an ad ends.
     */
    fun onAdEnd(data: AdEndEvent)

    /**
     * When a session event is emitted.
     */
    fun onSessionEvent(data: SessionEvent)

    /**
     * When the user clicks an ad.
     */
    fun onAdClick(data: AdClickEvent)

    /**
     * When an ad break ends.
     */
    fun onBreakEnd(data: BreakEndEvent)

    /**
     * Empty companion object lets extension functions be declared on EventVisitor.Companion; it
     * holds no members of its own.
     */
    companion object
}
