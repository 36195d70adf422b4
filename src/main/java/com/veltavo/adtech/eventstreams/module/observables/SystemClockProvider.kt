/*
 * Supplies the current wall-clock time as milliseconds since the epoch, read from Date.
 */
package com.veltavo.adtech.eventstreams.module.observables

import java.util.Date

internal object SystemClockProvider : () -> Long {
    override fun invoke() = Date().time
}
