/*
 * Named entry points over two extension functions: beaconsFor wraps toAdSentEvents and
 * PeriodicBeacons.repeatWith wraps acknowledgeBeaconSent. The output of beaconsFor has the type
 * repeatWith takes, so the two chain directly.
 */
package com.veltavo.adtech.ssaibeaconing.module.observables

import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository
import com.veltavo.adtech.ssaibeaconing.module.SsaiModuleBase
import io.reactivex.Observable

/**
 * The beacons due for the ad and pod events of one content.
 */
internal object BeaconStreams {
    /**
     * One BeaconSent per tracking URL of each ad and pod event; [dispatch] marks them to be sent.
     */
    fun beaconsFor(events: Observable<PlayerEvent>, dispatch: Boolean): Observable<SsaiModuleBase> =
        events.toAdSentEvents(dispatch)
}

/**
 * Sends the beacons marked for dispatch as they come and reports each result.
 */
internal object PeriodicBeacons {
    fun repeatWith(beacons: Observable<SsaiModuleBase>, repository: BeaconRepository): Observable<SsaiModuleBase> =
        beacons.acknowledgeBeaconSent(repository)
}
