package com.veltavo.adtech.gps.observability

import com.veltavo.adtech.core.observability.events.ErrorEvent

/**
 * Records a timeline parse failure; the message embeds the exception message, which may be null.
 */
class GpsParseErrorEvent(exception: Exception) : ErrorEvent {
    override val source = "gps"
    override val errorCode = "adtech.timeline.processing.parse-error"
    override val message = "An error occurred while parsing the timeline: ${exception.message}"
    /**
     * Starts unhandled; mutable so a consumer can mark it handled.
     */
    override var handled: Boolean = false
}
