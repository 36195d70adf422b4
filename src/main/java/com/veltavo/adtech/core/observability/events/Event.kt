/*
 * The minimal event shape: a name, a category and a severity, which loggers combine into output.
 */
package com.veltavo.adtech.core.observability.events

interface Event {
    fun category(): String
    fun severity(): Severity
    val name: String
}
