/*
 * Formats each event as a single line of severity, bracketed category and name, and hands that
 * line to a replaceable sink.
 */
package com.veltavo.adtech.core.observability

import com.veltavo.adtech.core.observability.events.Event
import timber.log.Timber

/**
 * By default the sink writes a Timber debug entry under a fixed tag.
 */
class ConsoleLogger(
    private val logToConsole: (String) -> Unit = { message ->
        Timber.tag("AdTechTelemetry").d(message)
    },
) : EventLogger {
    override fun log(event: Event) {
        logToConsole("${event.severity()} [${event.category()}] ${event.name}")
    }
}
