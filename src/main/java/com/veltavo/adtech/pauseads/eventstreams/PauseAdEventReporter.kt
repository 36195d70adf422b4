/*
 * Turns pause-ad beacon callbacks into event-stream events. A started beacon becomes an event with
 * delivery status SENT and a stopped one becomes ACKNOWLEDGED, and both go to the same onAdEnd
 * callback of an optional EventVisitor. PauseAdBeaconEvent holds the beacon, ad, stream and
 * paused-player state and exposes them as schema fields. Ad attributes and the beacon URL are read
 * on each access, while stream and position fields are fixed when the event is built.
 */
package com.veltavo.adtech.pauseads.eventstreams

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.attributes.AdAttributes
import com.veltavo.adtech.eventstreams.models.AdAttributesModel
import com.veltavo.adtech.eventstreams.models.StartType
import com.veltavo.adtech.eventstreams.models.StreamKind
import com.veltavo.adtech.eventstreams.models.toStartType
import com.veltavo.adtech.eventstreams.models.toStreamType
import com.veltavo.adtech.eventstreams.schema.BeaconSchema
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.eventstreams.schema.EventSchema
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon
import com.veltavo.adtech.pauseads.domain.interactor.BeaconListener
import com.veltavo.adtech.pauseads.domain.interactor.Stream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState

/**
 * The visitor may be null; events are then still built but never delivered.
 */
internal class PauseAdEventReporter(
    private val eventStreamsCallbacks: EventVisitor?,
) : BeaconListener {

    override fun onBeaconStarted(
        beacon: PauseAdBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: Stream,
        pausedAt: PlayerState.PausedState,
    ) {
        val event = PauseAdBeaconEvent(
            action = BeaconSchema.DeliveryStatus.SENT,
            beaconType = beacon.toBeaconType(),
            beaconIndex = beaconIndex,
            beacon = beacon,
            pauseAd = pauseAd,
            stream = stream,
            pausedAt = pausedAt
        )
        // Both callbacks report through onAdEnd, so receivers tell a start from a stop only by
        // deliveryStatus.
        eventStreamsCallbacks?.onAdEnd(event)
    }

    override fun onBeaconStopped(
        beacon: PauseAdBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: Stream,
        pausedAt: PlayerState.PausedState,
    ) {
        // Identical to onBeaconStarted apart from the ACKNOWLEDGED status.
        val event = PauseAdBeaconEvent(
            action = BeaconSchema.DeliveryStatus.ACKNOWLEDGED,
            beaconType = beacon.toBeaconType(),
            beaconIndex = beaconIndex,
            beacon = beacon,
            pauseAd = pauseAd,
            stream = stream,
            pausedAt = pausedAt
        )
        eventStreamsCallbacks?.onAdEnd(event)
    }

    /**
     * With no else branch, this when expression compiles only while its two branches cover every
     * PauseAdBeacon subtype, so adding a subtype needs a branch here.
     */
    fun PauseAdBeacon.toBeaconType(): BeaconSchema.BeaconType {
        return when(this) {
            is PauseAdBeacon.ImpressionBeacon -> BeaconSchema.BeaconType.IMPRESSION
            is PauseAdBeacon.CompletionBeacon -> BeaconSchema.BeaconType.COMPLETE
        }
    }

    class PauseAdBeaconEvent(
        val action: BeaconSchema.DeliveryStatus,
        override val beaconType: BeaconSchema.BeaconType,
        val beaconIndex: Int,
        private val beacon: PauseAdBeacon,
        private val pauseAd: PauseAd,
        private val stream: Stream,
        private val pausedAt: PlayerState.PausedState,
    ) : AdEndEvent, EventSchema, AdAttributes {

        val emptyString = ""
        /**
         * Built once per event from the ad; the get() properties below re-read it on every access.
         */
        private val adDetails = AdAttributesModel(pauseAd)

        override val adDescription get() = adDetails.adDescription
        override val adId get() = adDetails.adId
        override val assetId get() = adDetails.assetId
        var attemptCount: Int = 0
        override val beaconUrl get() = beacon.url.value
        override val deliveryStatus get() = action
        override val campaignId get() = adDetails.campaignId
        override val creativeId get() = adDetails.creativeId
        override val creativeName get() = adDetails.creativeName
        /**
         * Unlike the ad getters, startType, streamType and the stream and position fields are
         * computed once at construction.
         */
        override val startType: StartType = stream.playbackStartType.toStartType()
        /**
         * Falls back to "unknown" when the stream has no provider session id; clientStreamType
         * below maps null to an empty string instead.
         */
        override val streamProviderSessionId = stream.streamProviderSessionId ?: "unknown"
        override val streamType: StreamKind = stream.streamType.toStreamType()
        override val thirdPartyCreativeId get() = adDetails.thirdPartyCreativeId
        override val clientStreamType = stream.clientStreamType.orEmpty()
        /**
         * This and the other Duration fields are fixed at zero; nothing in this class updates
         * them.
         */
        val loadDuration = Duration(0L)
        override val streamTimer = Duration(0L)
        override val videoId = stream.videoId
        val contentTitle = stream.playbackId
        /**
         * Positions and wall-clock time come from the PausedState passed in, the point where
         * playback was paused.
         */
        override val contentPosition = pausedAt.contentPosition
        override val streamPosition = pausedAt.streamPosition
        override val wallClockTime: Long = pausedAt.wallClock

        val loadTime = Duration(0L)
        val schemaVersion = 1
        override val breakType = "pause"
        val noIndex = -1
        /**
         * Always returns -1 via noIndex, with breakType fixed to "pause".
         */
        override fun breakPosition(): Int = noIndex
        val processingTime = Duration(0L)

        /**
         * Compares the seven constructor values; derived fields and the mutable attemptCount are
         * left out, so changing attemptCount does not affect equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PauseAdBeaconEvent) return false

            if (action != other.action) return false
            if (beaconType != other.beaconType) return false
            if (beaconIndex != other.beaconIndex) return false
            if (beacon != other.beacon) return false
            if (pauseAd != other.pauseAd) return false
            if (stream != other.stream) return false
            if (pausedAt != other.pausedAt) return false

            return true
        }

        /**
         * Folds the same seven values with a 31 multiplier, keeping hashCode consistent with
         * equals.
         */
        override fun hashCode(): Int {
            var result = action.hashCode()
            result = 31 * result + beaconType.hashCode()
            result = 31 * result + beaconIndex
            result = 31 * result + beacon.hashCode()
            result = 31 * result + pauseAd.hashCode()
            result = 31 * result + stream.hashCode()
            result = 31 * result + pausedAt.hashCode()
            return result
        }

        override fun toString(): String {
            // Gives e.g. "SENT | <beacon text> | beaconIndex: 0"; ad and stream details are
            // omitted.
            return "$action | $beacon | beaconIndex: $beaconIndex"
        }
    }
}
