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
        // Level with the same name as the event's severity, INFO when there is none
        override val level = TelemetryEvent.Level.values().firstOrNull { it.name == event.severity().name }
            ?: TelemetryEvent.Level.INFO

        private val createdAt = System.currentTimeMillis()

        override val severity: TelemetryEvent.Severity = severity
        override val message: String = event.message
        /**
         * The name joins type and category, for example "adtech-ping:network" for an event named
         * "ping" with category "network".
         */
        override val name: String get() = "$type:${event.category()}"
        override val type: String = "adtech-${event.name}"
        override val category: String = event.category()
        override fun timestamp(): Long = createdAt
    }
}
