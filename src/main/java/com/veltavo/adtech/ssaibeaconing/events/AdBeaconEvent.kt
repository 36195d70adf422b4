/*
 * Describes an event that carries an ad beacon, its index and its ad event; acknowledged-beacon
 * results implement it.
 */
package com.veltavo.adtech.ssaibeaconing.events

import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.Event
import com.veltavo.adtech.core.modules.events.EventSource
import com.veltavo.adtech.ssaibeaconing.domain.AdBeacon

interface AdBeaconEvent : Event, EventSource {

    val beacon: AdBeacon
    val beaconIndex: Int
    val adEvent: AdEvent
}
