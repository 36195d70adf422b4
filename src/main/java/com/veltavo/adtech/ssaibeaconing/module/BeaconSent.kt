/*
 * Models beacon-sent signals for ad beacons and ad-break beacons as commands that are also event
 * sources. Each case keeps its triggering event and forwards that event's timing and timestamp.
 * Each case also exposes its constructor dispatch flag through the shared isDispatch, so callers
 * can read beacon and isDispatch without matching on the case.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.EventSource
import com.veltavo.adtech.core.modules.events.EventTiming
import com.veltavo.adtech.core.modules.events.TimedEvent
import com.veltavo.adtech.ssaibeaconing.domain.AdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.AdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.events.AdBeaconSignal
import com.veltavo.adtech.ssaibeaconing.events.AdBreakBeaconSignal

sealed class BeaconSent : SsaiModuleBase(), EventSource {
    /**
     * Each subclass narrows this to AdBeacon or AdBreakBeacon.
     */
    abstract val beacon: Beacon
    abstract val isDispatch: Boolean

    data class LinearAdBeaconSent(
        override val adEvent: AdEvent,
        override val beacon: AdBeacon,
        override val beaconIndex: Int,
        private val dispatch: Boolean
    ) : BeaconSent(), AdBeaconSignal, TimedEvent {

        override val isDispatch: Boolean
            get() = dispatch

        override val eventTiming: EventTiming
            get() = adEvent.eventTiming

        override val timestamp: MediaPosition
            get() = adEvent.timestamp

        /**
         * Taken from adEvent when constructed and left out of equals, hashCode and copy; the
         * private dispatch flag, by contrast, is compared.
         */
        val ad: LinearAd = adEvent.ad

        val adBreak: AdBreak = adEvent.adBreak
    }

    /**
     * Unlike the ad case, it has no beacon index and no ad or adBreak shortcuts.
     */
    data class LinearAdBreakBeaconSent(
        override val adBreakEvent: AdBreakEvent,
        override val beacon: AdBreakBeacon,
        private val dispatch: Boolean
    ) : BeaconSent(), AdBreakBeaconSignal, TimedEvent {

        override val isDispatch: Boolean
            get() = dispatch

        override val timestamp: MediaPosition
            get() = adBreakEvent.timestamp

        override val eventTiming: EventTiming
            get() = adBreakEvent.eventTiming
    }
}
