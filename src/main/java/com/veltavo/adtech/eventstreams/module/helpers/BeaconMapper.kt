/*
 * Maps three beacon sources, SSAI ad milestones, ad break start and end, and video view reports,
 * to stream events that carry the delivery status, the beacon URL and EventAttributes. All three
 * mappers share one attributes step. That step pairs the stream supplier's value with the playback
 * position of the triggering event. Each mapper builds its event only inside that step's let, so
 * an absent stream skips construction entirely.
 */
package com.veltavo.adtech.eventstreams.module.helpers

import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import com.veltavo.adtech.eventstreams.module.EventAttributes
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.schema.BeaconSchema.BeaconType
import com.veltavo.adtech.eventstreams.schema.BeaconSchema.DeliveryStatus
import com.veltavo.adtech.freewheel.videoview.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.domain.AdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.AdBreakBeacon

/**
 * Turns the beacons the other modules send and get acknowledged into beacon events, with the
 * attributes of the [stream] they belong to; none before a stream is loaded.
 */
internal class BeaconMapper(
    private val stream: () -> CoordinatorEventData?,
) {
    /**
     * beaconIndex, the ad, the break and the break index pass through unchanged; the milestone
     * type comes from the beacon's subtype.
     */
    fun fromAdBeacon(adBeacon: AdBeacon, beaconIndex: Int, adEvent: AdEvent, deliveryStatus: DeliveryStatus): EventStreamsModule.Event? =
        attributes(adEvent.streamInfo.playbackPosition)?.let { attributes ->
            EventStreamsModule.Event.AdBeaconEvent(
                adBeacon.toBeaconType(), deliveryStatus, adBeacon.url.value, beaconIndex, attributes,
                adEvent.ad, adEvent.adBreak, adEvent.adBreakIndex
            )
        }

    /**
     * A PodStarted beacon becomes START and PodEnded becomes COMPLETE; the when has no else, so a
     * new AdBreakBeacon subtype must be mapped here before this compiles.
     */
    fun fromAdSegment(adSegmentBeacon: AdBreakBeacon, adSegment: AdBreakEvent, deliveryStatus: DeliveryStatus): EventStreamsModule.Event? =
        attributes(adSegment.streamInfo.playbackPosition)?.let { attributes ->
            val type = when (adSegmentBeacon) {
                is AdBreakBeacon.PodStarted -> BeaconType.START
                is AdBreakBeacon.PodEnded -> BeaconType.COMPLETE
            }
            EventStreamsModule.Event.AdBreakBeaconEvent(
                type, deliveryStatus, adSegmentBeacon.url.value, attributes, adSegment.adBreak
            )
        }

    /**
     * Video view events carry neither a beacon type nor an index, only the status, the URL and the
     * attributes.
     */
    fun fromPlayback(playbackBeacon: Beacon, playbackEvent: PlayheadEvents.PlayheadSnapshot, deliveryStatus: DeliveryStatus): EventStreamsModule.Event? =
        attributes(playbackEvent.playbackPosition)?.let { attributes ->
            EventStreamsModule.Event.VideoViewBeaconEvent(deliveryStatus, playbackBeacon.url.value, attributes)
        }

    /**
     * The supplier is read on every call, so each event takes the stream that is current when it
     * is mapped.
     */
    private fun attributes(playhead: PlaybackPosition) =
        stream()?.let { EventAttributes(it, playhead) }

    /**
     * IMPRESSION and VIDEO_VIEW are never produced here, and Ended maps to COMPLETE.
     */
    private fun AdBeacon.toBeaconType() = when (this) {
        is AdBeacon.Started -> BeaconType.START
        is AdBeacon.FirstQuartile -> BeaconType.FIRST_QUARTILE
        is AdBeacon.Midpoint -> BeaconType.MIDPOINT
        is AdBeacon.ThirdQuartile -> BeaconType.THIRD_QUARTILE
        is AdBeacon.Ended -> BeaconType.COMPLETE
        is AdBeacon.Click -> BeaconType.CLICK
    }
}
