package com.veltavo.adtech.eventstreams.telemetry

import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.observability.events.ErrorEvent
import com.veltavo.adtech.core.observability.events.Event
import com.veltavo.adtech.eventstreams.EventVisitor

/**
 * Event logger implementation that uses [eventStreamsCallbacks] to log the event.
 * Only [ErrorEvent]s are logged.
 */
internal class TelemetryEventObserver(
    private val eventStreamsCallbacks: EventVisitor,
) : EventLogger {
    /**
     * Each error event is converted to the telemetry schema and passed to onStreamStart.
     */
    override fun log(event: Event) {
        // Non-error events are ignored, so nothing reaches the callbacks for them.
        when (event) {
            is ErrorEvent ->
                eventStreamsCallbacks.onStreamStart(toEventSchema(event))
            else -> Unit
        }
    }
}
