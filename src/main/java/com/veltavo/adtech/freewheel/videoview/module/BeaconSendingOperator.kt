package com.veltavo.adtech.freewheel.videoview.module

import io.reactivex.Observable

/**
 * Sends beacons to the [repository] and converts them into [BeaconAction.BeaconAcknowledged],
 * or into [BeaconAction.BeaconFailed] if sending was not successful.
 */
internal fun Observable<BeaconAction.SendBeacon>.sendBeacons(
    repository: VideoViewRepository,
): Observable<BeaconAction> =

    flatMapSingle { beaconSentEvent ->
        repository.sendBeacon(beaconSentEvent.beacon).map { isSuccessful ->
            if (isSuccessful) {
                // A successful send keeps the progress event so the acknowledgement can be tied to
                // the playback position.
                BeaconAction.BeaconAcknowledged(beaconSentEvent.playbackEvent, beaconSentEvent.beacon)
            } else {
                // A failed send keeps only the beacon and does not stop the stream.
                BeaconAction.BeaconFailed(beaconSentEvent.beacon)
            }
        }
    }
