/*
 * Two interfaces with the same two properties; only AdBreakBeaconEvent is also an Event, so only
 * it can go where an Event is required.
 */
package com.veltavo.adtech.ssaibeaconing.events

import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.Event
import com.veltavo.adtech.core.modules.events.EventSource
import com.veltavo.adtech.ssaibeaconing.domain.AdBreakBeacon

/**
 * A beacon event tied to one ad break event (pod started or ended).
 */
interface AdBreakBeaconEvent : Event, EventSource {

    val beacon: AdBreakBeacon
    val adBreakEvent: AdBreakEvent
}

/**
 * The same data as AdBreakBeaconEvent, but as a signal source rather than an Event.
 */
interface AdBreakBeaconSignal : EventSource {

    val beacon: AdBreakBeacon
    val adBreakEvent: AdBreakEvent
}
