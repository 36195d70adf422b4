/*
 * Mirrors AdBeaconEvent's beacon fields but is only an EventSource, not an Event; sent-beacon
 * signals implement it.
 */
package com.veltavo.adtech.ssaibeaconing.events

import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.EventSource
import com.veltavo.adtech.ssaibeaconing.domain.AdBeacon

interface AdBeaconSignal : EventSource {

    val beacon: AdBeacon
    val beaconIndex: Int
    val adEvent: AdEvent
}
