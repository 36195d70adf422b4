/*
 * Turns attribute-bearing events into errors: severity is always ERROR and category delegates to
 * errorCategory().
 */
package com.veltavo.adtech.core.observability.events

import com.veltavo.adtech.core.observability.attributes.EventAttributes

interface ErrorEvent : Event, EventAttributes {
    override fun category(): String = errorCategory()

    override fun severity(): Severity = Severity.ERROR
}
