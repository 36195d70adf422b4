/*
 * Declares an internal callback notified when a pause ad beacon starts and when it stops, each
 * call carrying the beacon, its index, the pause ad, the stream and the paused player state.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon

internal interface BeaconListener {

    fun onBeaconStarted(
        beacon: PauseAdBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: Stream,
        pausedAt: PlayerState.PausedState,
    )

    fun onBeaconStopped(
        beacon: PauseAdBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: Stream,
        pausedAt: PlayerState.PausedState,
    )

}
