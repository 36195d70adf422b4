package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.FlaggedItems
import com.veltavo.adtech.core.modules.events.AckEvent
import com.veltavo.adtech.core.modules.events.BeaconEvent
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.BeaconMapper
import com.veltavo.adtech.eventstreams.schema.BeaconSchema.DeliveryStatus
import com.veltavo.adtech.freewheel.videoview.events.BeaconInputEvent
import com.veltavo.adtech.freewheel.videoview.events.BeaconOutputEvent
import com.veltavo.adtech.ssaibeaconing.events.AdBeaconEvent
import com.veltavo.adtech.ssaibeaconing.events.AdBeaconSignal
import com.veltavo.adtech.ssaibeaconing.events.AdSegmentAckSignal
import com.veltavo.adtech.ssaibeaconing.events.AdSegmentSignal
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

/**
 * Turns the module's output stream into beacon delivery states: beacon events become SENT states
 * and ack events become ACKNOWLEDGED states, merged into one stream.
 */
internal fun observeBeaconStates(
    moduleOutputEvents: Observable<Any>,
    mapper: BeaconMapper
): Observable<EventStreamsModule.Event> {
    // Only the three beacon types below produce a state; any other BeaconEvent maps to null, which
    // the wrapper flags as empty so it can be dropped downstream.
    val beaconFunction: (BeaconEvent) -> FlaggedItem<EventStreamsModule.Event> = { beaconEvent ->
        FlaggedItems.wrap(
            when (beaconEvent) {
                is AdBeaconSignal -> {
                    mapper.fromAdBeacon(
                        adBeacon = beaconEvent.beacon,
                        beaconIndex = beaconEvent.beaconIndex,
                        adEvent = beaconEvent.adEvent,
                        deliveryStatus = DeliveryStatus.SENT
                    )
                }

                is AdSegmentSignal -> {
                    mapper.fromAdSegment(
                        adSegmentBeacon = beaconEvent.beacon,
                        adSegment = beaconEvent.segment,
                        deliveryStatus = DeliveryStatus.SENT
                    )
                }

                is BeaconOutputEvent -> {
                    mapper.fromPlayback(
                        playbackBeacon = beaconEvent.beacon,
                        playbackEvent = beaconEvent.playbackEvent,
                        deliveryStatus = DeliveryStatus.SENT
                    )
                }

                else -> null
            }
        )
    }

    // Mirrors the beacon function with the matching acknowledgement types, so each beacon kind can
    // appear once as SENT and once as ACKNOWLEDGED.
    val ackFunction: (AckEvent) -> FlaggedItem<EventStreamsModule.Event> = { ackEvent ->

        FlaggedItems.wrap(
            when (ackEvent) {
                is AdBeaconEvent -> {
                    mapper.fromAdBeacon(
                        adBeacon = ackEvent.beacon,
                        beaconIndex = ackEvent.beaconIndex,
                        adEvent = ackEvent.adEvent,
                        deliveryStatus = DeliveryStatus.ACKNOWLEDGED
                    )
                }

                is AdSegmentAckSignal -> {
                    mapper.fromAdSegment(
                        adSegmentBeacon = ackEvent.beacon,
                        adSegment = ackEvent.segment,
                        deliveryStatus = DeliveryStatus.ACKNOWLEDGED
                    )
                }

                is BeaconInputEvent -> {
                    mapper.fromPlayback(
                        playbackBeacon = ackEvent.beacon,
                        playbackEvent = ackEvent.playbackEvent,
                        deliveryStatus = DeliveryStatus.ACKNOWLEDGED
                    )
                }

                else -> null
            }
        )
    }

    // RxJava map may not emit null, so unmapped events are carried as a flagged empty item and
    // filtered out by keeping only Some values.
    val beaconStates = moduleOutputEvents.ofType(BeaconEvent::class.java)
        .map(beaconFunction)
        .ofType<FlaggedItem.Some<EventStreamsModule.Event>>()
        .map { it.value }

    // Filters on AckEvent separately, so an object that is both a BeaconEvent and an AckEvent is
    // mapped by both paths and can emit two states.
    val ackStates = moduleOutputEvents.ofType(AckEvent::class.java)
        .map(ackFunction)
        .ofType<FlaggedItem.Some<EventStreamsModule.Event>>()
        .map { it.value }

    // Merge keeps no ordering between the two streams beyond arrival order, so a SENT and its
    // ACKNOWLEDGED come out in whatever order the source emitted them.
    return Observable.merge(beaconStates, ackStates)
}
