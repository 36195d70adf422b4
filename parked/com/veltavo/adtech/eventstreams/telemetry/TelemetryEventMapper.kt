package com.veltavo.adtech.eventstreams.telemetry

import com.veltavo.adtech.core.observability.events.ErrorEvent
import com.veltavo.adtech.eventstreams.schema.TelemetryEvent

/**
 * Creates an instance of [TelemetryEvent] from the [event].
 */
internal fun toEventSchema(
    event: ErrorEvent,
): TelemetryEvent {
    // Failures are reported as user facing; every other error event counts as internal.
    val severity = if (event.isFailure()) {
        TelemetryEvent.Severity.USER_FACING
    } else {
        TelemetryEvent.Severity.INTERNAL
    }
    // The level is computed once when the object is built, not on every read.
    return object : TelemetryEvent {
        // Level with the same name as the event's level, INFO when there is none
        private val level = TelemetryEvent.Level.values().firstOrNull { it.name == event.level().name }
            ?: TelemetryEvent.Level.INFO

        override fun getSeverity(): TelemetryEvent.Severity = severity
        override fun getMessage(): String = event.message
        /**
         * The name joins type and category, for example "adtech-ping:network" for source "ping"
         * and category "network".
         */
        override fun getName(): String = "${getType()}:${event.category()}"
        override fun getType(): String = "adtech-${event.source()}"
        override fun getCategory(): String = event.category()
    }
}
