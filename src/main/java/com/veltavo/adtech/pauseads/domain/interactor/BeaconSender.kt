package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.pauseads.domain.PauseAdBeacon

/**
 * Interface contract defining methods to send beacons for the pause ad.
 */
interface BeaconSender {

    /**
     * Suspends until the beacon request finishes, then reports the server's response code wrapped
     * as acknowledged or rejected.
     */
    suspend fun sendBeacon(beacon: PauseAdBeacon): SendResult

    sealed class SendResult {
        abstract val responseCode: Int

        /**
         * Carries the response code so callers can log it alongside the outcome.
         */
        data class Acknowledged(override val responseCode: Int) : SendResult()

        data class Rejected(override val responseCode: Int) : SendResult()
    }
}
