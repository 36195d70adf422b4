/*
 * Forwards each tracking event unchanged to the shared EventTracker, which logs it and publishes
 * it on its tracking subject.
 */
package com.veltavo.tve.eventmanager

import com.veltavo.tve.eventtracker.EventTracker
import com.veltavo.tve.eventtracker.common.model.TrackingEvent

/** Sends the app's tracking events to the app's event tracker, beside its clicks. */
class BaseEventTracker(private val eventTracker: EventTracker) {
    fun track(event: TrackingEvent) = eventTracker.trackEvent(event)
}
