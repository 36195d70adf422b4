/*
 * Sends each beacon-sent event marked for dispatch through the repository and turns the result
 * into a new module event. Events without the dispatch flag, and every other SsaiModuleBase event,
 * are not passed on. The output is not paired with the input stream. A successful HTTP response
 * becomes an acknowledgement of the same kind as the sent beacon. A failed HTTP response becomes a
 * rejection, and a client error becomes a BeaconClientError.
 */
package com.veltavo.adtech.ssaibeaconing.module.observables

import com.veltavo.adtech.ssaibeaconing.module.BeaconAcknowledgement
import com.veltavo.adtech.ssaibeaconing.module.BeaconClientError
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent
import com.veltavo.adtech.ssaibeaconing.module.SsaiModuleBase
import io.reactivex.Observable

/**
 * flatMapSingle can have several sends in flight at once, so results come out in completion order,
 * not send order.
 */
internal fun Observable<SsaiModuleBase>.acknowledgeBeaconSent(
    repository: BeaconRepository
): Observable<SsaiModuleBase> =
    ofType(BeaconSent::class.java)
        .filter { it.isDispatch }
        .flatMapSingle { beaconSentEvent ->
            repository.sendBeacon(beaconSentEvent.beacon)
                .map { beaconResult ->
                    when {
                        // On success, only ad beacons keep their beaconIndex; break
                        // acknowledgements carry the break event instead.
                        beaconResult is BeaconRepository.BeaconResult.HttpResponse &&
                            beaconResult.isSucceeded -> when (beaconSentEvent) {
                            is BeaconSent.LinearAdBeaconSent ->
                                BeaconAcknowledgement.LinearAdBeaconAcknowledged(
                                    adEvent = beaconSentEvent.adEvent,
                                    beacon = beaconSentEvent.beacon,
                                    beaconIndex = beaconSentEvent.beaconIndex,
                                    beaconResult = beaconResult
                                )
                            is BeaconSent.LinearAdBreakBeaconSent ->
                                BeaconAcknowledgement.LinearAdBreakBeaconAcknowledged(
                                    adBreakEvent = beaconSentEvent.adBreakEvent,
                                    beacon = beaconSentEvent.beacon,
                                    beaconResult = beaconResult
                                )
                        }
                        // This branch takes any HTTP response that did not succeed.
                        beaconResult is BeaconRepository.BeaconResult.HttpResponse ->
                            BeaconAcknowledgement.BeaconRejected(beaconSentEvent.beacon, beaconResult)
                        // Any other result type reaches the throwing else, which errors the Single
                        // and, through flatMapSingle, ends the whole stream with that error.
                        beaconResult is BeaconRepository.BeaconResult.ClientError ->
                            BeaconClientError(beaconSentEvent.beacon, beaconResult)
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
        }
