/*
 * The contract for any destination that accepts events, such as the console or composite loggers.
 */
package com.veltavo.adtech.core.observability

import com.veltavo.adtech.core.observability.events.Event

interface EventLogger {
    fun log(event: Event)
}
