/*
 * Appends event names to a synchronized in-memory list and logs each; sendEvent only delegates to
 * trackEvent.
 */
package com.veltavo.tve.apptentive

import logging.Logger

/** The in-app feedback events the app records (a page launched, a nav item picked), in order. */
class ApptentiveTracker {

    private val events = mutableListOf<String>()

    val trackedEvents: List<String>
        /**
         * Returns a snapshot copy taken under the lock.
         */
        @Synchronized get() = events.toList()

    fun sendEvent(event: String) = trackEvent(event)

    @Synchronized
    fun trackEvent(event: String) {
        events += event
        Logger.debug("feedback event %s", event)
    }
}
