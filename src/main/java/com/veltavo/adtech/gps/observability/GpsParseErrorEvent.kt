package com.veltavo.adtech.gps.observability

import com.veltavo.adtech.core.observability.events.ErrorEvent

/**
 * Records a timeline parse failure; the message embeds the exception message, which may be null.
 */
class GpsParseErrorEvent(exception: Exception) : ErrorEvent {
    val source = "gps"
    val errorCode = "adtech.timeline.processing.parse-error"
    override val name: String get() = source
    override val message = "An error occurred while parsing the timeline: ${exception.message}"
    /**
     * Starts unhandled; mutable so a consumer can mark it handled.
     */
    var handled: Boolean = false

    override fun errorCategory(): String = errorCode

    /** A timeline that cannot be read leaves the stream without ads; playback goes on. */
    override fun isFailure(): Boolean = false
}
