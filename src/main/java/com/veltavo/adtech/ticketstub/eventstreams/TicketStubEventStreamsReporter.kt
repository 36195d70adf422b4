/*
 * Turns ticket-stub ad show and hide callbacks into beacon events for the event-streams pipeline.
 * TicketStubEventStreamsReporter listens as a TicketStubAdListener. Each callback builds a
 * TicketStubBeaconEvent whose delivery status is SENT for a show and ACKNOWLEDGED for a hide, tags
 * it with the beacon's type and hands it to the optional EventVisitor through onAdEnd. The event
 * computes its stream, position and fixed fields once at construction. Its ad and beacon text
 * fields are read through wrapper models on each access.
 */
package com.veltavo.adtech.ticketstub.eventstreams

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.Beacon
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.attributes.AdAttributes
import com.veltavo.adtech.eventstreams.models.AdAttributesModel
import com.veltavo.adtech.eventstreams.models.BeaconModel
import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.adtech.eventstreams.models.StreamKind
import com.veltavo.adtech.eventstreams.models.toStartType
import com.veltavo.adtech.eventstreams.models.toStreamType
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.BeaconSchema
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon
import com.veltavo.adtech.ticketstub.domain.interactor.PlayerState
import com.veltavo.adtech.ticketstub.domain.interactor.Stream
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubAdListener

/**
 * When eventStreamsCallbacks is null, both callbacks still build the event, but the safe call
 * drops it, so nothing is reported.
 */
internal class TicketStubEventStreamsReporter(
    private val eventStreamsCallbacks: EventVisitor?
) : TicketStubAdListener {
    /**
     * A shown ad marks its beacon SENT, and the playing state in showedAt supplies the event's
     * content and stream positions.
     */
    override fun onAdShown(
        beacon: TicketStubBeacon,
        beaconIndex: Int,
        ticketStubAd: TicketStubAd,
        stream: Stream,
        showedAt: PlayerState.PlayingState
    ) {
        val beaconEvent = TicketStubBeaconEvent(
            action = BeaconSchema.DeliveryStatus.SENT,
            beacon = beacon,
            beaconIndex = beaconIndex,
            ticketStubAd = ticketStubAd,
            stream = stream,
            showedAt = showedAt,
            beaconType = beaconTypeOf(beacon)
        )
        eventStreamsCallbacks?.onAdEnd(beaconEvent)
    }

    /**
     * Hiding goes through the same onAdEnd route as showing, so only the ACKNOWLEDGED status
     * separates the two for consumers.
     */
    override fun onAdHidden(
        beacon: TicketStubBeacon,
        beaconIndex: Int,
        ticketStubAd: TicketStubAd,
        stream: Stream,
        showedAt: PlayerState.PlayingState
    ) {
        val beaconEvent = TicketStubBeaconEvent(
            action = BeaconSchema.DeliveryStatus.ACKNOWLEDGED,
            beacon = beacon,
            beaconIndex = beaconIndex,
            ticketStubAd = ticketStubAd,
            stream = stream,
            showedAt = showedAt,
            beaconType = beaconTypeOf(beacon)
        )
        eventStreamsCallbacks?.onAdEnd(beaconEvent)
    }

    /**
     * The when has no else branch, so it must cover every TicketStubBeacon subtype. Adding a
     * subtype breaks compilation here until it is mapped; for example, Complete maps to
     * BeaconType.COMPLETE.
     */
    private fun beaconTypeOf(beacon: TicketStubBeacon) =
        when (beacon) {
            is TicketStubBeacon.Impression -> BeaconSchema.BeaconType.IMPRESSION
            is TicketStubBeacon.Complete -> BeaconSchema.BeaconType.COMPLETE
        }

    /**
     * Describes one beacon delivery. Equality covers only the constructor arguments, and every
     * other value is derived from them.
     */
    class TicketStubBeaconEvent(
        private val action: BeaconSchema.DeliveryStatus,
        override val beaconType: BeaconSchema.BeaconType,
        val beaconIndex: Int,
        private val beacon: Beacon,
        private val ticketStubAd: TicketStubAd,
        private val stream: Stream,
        private val showedAt: PlayerState.PlayingState,
    ) : AdEndEvent, AdAttributes {
        /**
         * Built once per event; the overridden ad and beacon getters below read through these
         * wrappers on every access.
         */
        private val beaconModel = BeaconModel(beacon)
        private val adModel = AdAttributesModel(ticketStubAd)

        private val streamSource: StartType = stream.playbackStartType.toStartType()
        override val streamType: StreamKind = stream.streamType.toStreamType()
        /**
         * A null provider session id is reported as the literal "unknown", so this value is never
         * null.
         */
        override val streamProviderSessionId = stream.streamProviderSessionId ?: "unknown"

        // Stored from the stream but not reported by any accessor
        private val contentId = stream.clientStreamType

        // Fixed default values
        private val startTime = Duration(0L)
        private val endTime = Duration(0L)

        /**
         * Positions come from the moment the ad was shown, even for the hide event, because both
         * callbacks pass along the same showedAt state.
         */
        override val contentPosition = showedAt.contentPosition
        override val streamPosition = showedAt.streamPosition

        private val timestampMillis = showedAt.wallClock
        private val streamName = stream.playbackId

        // Fixed default values
        private var sequenceNumber = 0
        private val schemaVersion = 1
        private val extraData = ""
        private val sortOrder = -1
        override val breakType = "ticket_stub"

        private val clockTime = Duration(0L)

        override val videoId: String = stream.videoId
        override val adDescription: String
            get() = adModel.adDescription
        override val adId: String?
            get() = adModel.adId
        override val assetId: String
            get() = adModel.assetId
        override val beaconUrl: String?
            get() = beaconModel.beaconUrl
        override val campaignId: String?
            get() = adModel.campaignId
        override val creativeId: String?
            get() = adModel.creativeId
        override val creativeName: String?
            get() = adModel.creativeName
        override val thirdPartyCreativeId: String?
            get() = adModel.thirdPartyCreativeId

        override val deliveryStatus get() = action

        override val startType get() = streamSource

        /**
         * Reports the stream's playbackId, which is held in streamName.
         */
        override val clientStreamType get() = streamName

        fun startTime() = startTime

        fun endTime() = endTime

        /**
         * Always zero, because clockTime is fixed at construction.
         */
        override val streamTimer get() = clockTime

        override val wallClockTime get() = timestampMillis

        fun schemaVersion() = schemaVersion

        fun extraData() = extraData

        /**
         * Always returns -1, taken from sortOrder.
         */
        override fun breakPosition() = sortOrder

        fun sequenceNumber() = sequenceNumber

        /**
         * Compares the seven constructor arguments. The derived fields follow from these, so they
         * need no separate check. hashCode below hashes the same set, which keeps the two methods
         * consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TicketStubBeaconEvent) return false

            if (action != other.action) return false
            if (beaconType != other.beaconType) return false
            if (beaconIndex != other.beaconIndex) return false
            if (beacon != other.beacon) return false
            if (ticketStubAd != other.ticketStubAd) return false
            if (stream != other.stream) return false
            if (showedAt != other.showedAt) return false

            return true
        }

        /**
         * Folds the same fields as equals with the usual multiplier of 31, in the same order; Int
         * overflow simply wraps around.
         */
        override fun hashCode(): Int {
            var result = action.hashCode()
            result = 31 * result + beaconType.hashCode()
            result = 31 * result + beaconIndex
            result = 31 * result + beacon.hashCode()
            result = 31 * result + ticketStubAd.hashCode()
            result = 31 * result + stream.hashCode()
            result = 31 * result + showedAt.hashCode()
            return result
        }

        /**
         * Leaves out the ad and the stream, giving for example "ACKNOWLEDGED | <beacon> |
         * beaconIndex: 2".
         */
        override fun toString(): String = "$action | $beacon | beaconIndex: $beaconIndex"
    }
}
