package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.BeaconMapper
import com.veltavo.adtech.eventstreams.schema.BeaconSchema.DeliveryStatus
import com.veltavo.adtech.freewheel.videoview.events.BeaconInputEvent
import com.veltavo.adtech.freewheel.videoview.events.BeaconOutputEvent
import com.veltavo.adtech.ssaibeaconing.events.AdBeaconEvent
import com.veltavo.adtech.ssaibeaconing.events.AdBeaconSignal
import com.veltavo.adtech.ssaibeaconing.events.AdBreakBeaconEvent
import com.veltavo.adtech.ssaibeaconing.events.AdBreakBeaconSignal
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
    // Only the three beacon types below produce a state; any other output event maps to null, which
    // the wrapper flags as empty so it can be dropped downstream.
    val beaconFunction: (Any) -> FlaggedItem<EventStreamsModule.Event> = { beaconEvent ->
        (
            when (beaconEvent) {
                is AdBeaconSignal -> {
                    mapper.fromAdBeacon(
                        adBeacon = beaconEvent.beacon,
                        beaconIndex = beaconEvent.beaconIndex,
                        adEvent = beaconEvent.adEvent,
                        deliveryStatus = DeliveryStatus.SENT
                    )
                }

                is AdBreakBeaconSignal -> {
                    mapper.fromAdSegment(
                        adSegmentBeacon = beaconEvent.beacon,
                        adSegment = beaconEvent.adBreakEvent,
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
        ).toFlaggedItem()
    }

    // Mirrors the beacon function with the matching acknowledgement types, so each beacon kind can
    // appear once as SENT and once as ACKNOWLEDGED.
    val ackFunction: (Any) -> FlaggedItem<EventStreamsModule.Event> = { ackEvent ->

        (
            when (ackEvent) {
                is AdBeaconEvent -> {
                    mapper.fromAdBeacon(
                        adBeacon = ackEvent.beacon,
                        beaconIndex = ackEvent.beaconIndex,
                        adEvent = ackEvent.adEvent,
                        deliveryStatus = DeliveryStatus.ACKNOWLEDGED
                    )
                }

                is AdBreakBeaconEvent -> {
                    mapper.fromAdSegment(
                        adSegmentBeacon = ackEvent.beacon,
                        adSegment = ackEvent.adBreakEvent,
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
        ).toFlaggedItem()
    }

    // RxJava map may not emit null, so unmapped events are carried as a flagged empty item and
    // filtered out by keeping only Present values.
    val beaconStates = moduleOutputEvents
        .map(beaconFunction)
        .ofType<FlaggedItem.Present<EventStreamsModule.Event>>()
        .map { it.value }

    // Maps acknowledgements separately, so an object that is both a sent and an acknowledged beacon
    // is mapped by both paths and can emit two states.
    val ackStates = moduleOutputEvents
        .map(ackFunction)
        .ofType<FlaggedItem.Present<EventStreamsModule.Event>>()
        .map { it.value }

    // Merge keeps no ordering between the two streams beyond arrival order, so a SENT and its
    // ACKNOWLEDGED come out in whatever order the source emitted them.
    return Observable.merge(beaconStates, ackStates)
}
