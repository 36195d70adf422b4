/*
 * Turns player events into beacon-sent events, one for each beacon URL carried by the event's ad
 * break or ad. Pod start and end events read the break's started and ended URL lists. Ad start,
 * quartile, end and click events read the matching list from the ad's targeting. Both branches
 * read one shared upstream, and their outputs are merged into one stream. Every emitted event
 * carries the same dispatch flag passed in by the caller.
 */
package com.veltavo.adtech.ssaibeaconing.module.observables

import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.ssaibeaconing.domain.AdBeacon
import com.veltavo.adtech.ssaibeaconing.domain.AdBreakBeacon
import com.veltavo.adtech.ssaibeaconing.module.BeaconSent
import com.veltavo.adtech.ssaibeaconing.module.SsaiModuleBase
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable

internal fun Observable<PlayerEvent>.toAdSentEvents(dispatch: Boolean): Observable<SsaiModuleBase> {

    // share() lets both ofType branches below read one upstream subscription rather than each
    // subscribing separately.
    val shared = share()

    // A pod event yields one beacon per URL, so a started list of two URLs emits two
    // LinearAdBreakBeaconSent; any other AdBreakEvent subtype emits nothing.
    val adBreakSent: Observable<SsaiModuleBase> = shared.ofType(AdBreakEvent::class.java)
        .flatMap { adBreakEvent ->
            when (adBreakEvent) {
                is AdBreakEvent.AdPodStarted ->
                    adBreakEvent.adBreak.beaconUrls.started.map {
                        AdBreakBeacon.PodStarted(BeaconUrl(it))
                    }
                is AdBreakEvent.AdPodEnded ->
                    adBreakEvent.adBreak.beaconUrls.ended.map {
                        AdBreakBeacon.PodEnded(BeaconUrl(it))
                    }
                else -> emptyList()
            }
                .toObservable()
                .map { beacon ->
                    BeaconSent.LinearAdBreakBeaconSent(
                        adBreakEvent = adBreakEvent,
                        beacon = beacon,
                        dispatch = dispatch
                    )
                }
        }

    // beaconIndex is declared inside flatMap, so it restarts at 0 for each ad event and counts
    // beacons in list order; three impression URLs get indices 0, 1 and 2.
    val adSent: Observable<SsaiModuleBase> = shared.ofType(AdEvent::class.java)
        .flatMap { adEvent ->
            var beaconIndex = 0

            // This when has no else branch, so as an expression it must cover every AdEvent
            // subtype for the code to compile.
            when (adEvent) {
                is AdEvent.AdStarted ->
                    adEvent.ad.targeting.impressions.map {
                        AdBeacon.Started(BeaconUrl(it))
                    }
                is AdEvent.FirstQuartile ->
                    adEvent.ad.targeting.firstQuartiles.map {
                        AdBeacon.FirstQuartile(BeaconUrl(it))
                    }
                is AdEvent.Midpoint ->
                    adEvent.ad.targeting.midpoints.map {
                        AdBeacon.Midpoint(BeaconUrl(it))
                    }
                is AdEvent.ThirdQuartile ->
                    adEvent.ad.targeting.thirdQuartiles.map {
                        AdBeacon.ThirdQuartile(BeaconUrl(it))
                    }
                is AdEvent.AdEnded ->
                    adEvent.ad.targeting.completes.map {
                        AdBeacon.Ended(BeaconUrl(it))
                    }
                is AdEvent.AdClick ->
                    adEvent.ad.targeting.clickTracking.orEmpty().map {
                        AdBeacon.Click(BeaconUrl(it))
                    }
            }
                .toObservable()
                .map { beacon ->
                    BeaconSent.LinearAdBeaconSent(
                        adEvent = adEvent,
                        beacon = beacon,
                        beaconIndex = beaconIndex++,
                        dispatch = dispatch
                    )
                }
        }

    // merge emits from both branches in arrival order and gives no ordering between break and ad
    // beacons.
    return Observable.merge(adBreakSent, adSent)
}
