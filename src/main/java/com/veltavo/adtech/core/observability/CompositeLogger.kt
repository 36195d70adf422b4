/*
 * Passes each logged event to every wrapped logger, in list order.
 */
package com.veltavo.adtech.core.observability

import com.veltavo.adtech.core.observability.events.Event

internal class CompositeLogger(private val loggers: List<EventLogger>) : EventLogger {
    override fun log(event: Event) {
        // An exception thrown by one logger stops delivery to the loggers after it.
        loggers.forEach { it.log(event) }
    }
}
