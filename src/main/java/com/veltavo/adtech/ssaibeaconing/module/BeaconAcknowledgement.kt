/*
 * Models what came back from a beacon request as a command, in three cases: an acknowledgement for
 * an ad beacon, an acknowledgement for an ad-break beacon, or a rejection. The acknowledgement
 * cases wrap the triggering event and its HTTP response. They forward that event's timing and
 * timestamp, so they sit on the timeline where the beacon fired.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.EventTiming
import com.veltavo.adtech.core.modules.events.TimedEvent
import com.veltavo.adtech.ssaibeaconing.domain.AdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.AdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.events.AdBeaconEvent
import com.veltavo.adtech.ssaibeaconing.events.AdBreakBeaconEvent
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository.BeaconResult.HttpResponse

sealed class BeaconAcknowledgement : SsaiModuleBase() {

    data class LinearAdBeaconAcknowledged(
        override val adEvent: AdEvent,
        override val beacon: AdBeacon,
        override val beaconIndex: Int,
        val beaconResult: HttpResponse
    ) : BeaconAcknowledgement(), AdBeaconEvent, TimedEvent {

        override val eventTiming: EventTiming
            get() = adEvent.eventTiming

        override val timestamp: MediaPosition
            get() = adEvent.timestamp

        /**
         * Copied from adEvent at construction and declared in the body, so equals, hashCode and
         * copy leave it out.
         */
        val ad: LinearAd = adEvent.ad

        val adBreak: AdBreak = adEvent.adBreak
    }

    data class LinearAdBreakBeaconAcknowledged(
        override val adBreakEvent: AdBreakEvent,
        override val beacon: AdBreakBeacon,
        val beaconResult: HttpResponse
    ) : BeaconAcknowledgement(), AdBreakBeaconEvent, TimedEvent {

        override val eventTiming: EventTiming
            get() = adBreakEvent.eventTiming

        override val timestamp: MediaPosition
            get() = adBreakEvent.timestamp
    }

    /**
     * Holds only an HttpResponse, so a ClientError cannot be recorded here, and it carries no
     * event or timing.
     */
    data class BeaconRejected(
        val beacon: Beacon,
        val beaconResult: HttpResponse
    ) : BeaconAcknowledgement()
}
