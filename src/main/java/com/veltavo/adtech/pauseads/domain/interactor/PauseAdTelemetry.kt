/*
 * Declares callbacks that report a pause ad's life: its request, its load with the time taken, or
 * its failure, then showing and dismissal. Each tracking beacon is also reported as sent, failed
 * with an exception, or answered.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon

internal interface PauseAdTelemetry {
    fun onAdRequested(pauseAd: PauseAd)
    fun onAdLoaded(pauseAd: PauseAd, loadTime: Duration)
    fun onAdFailed(pauseAd: PauseAd, exception: Exception)

    fun onAdShown(pauseAd: PauseAd)
    fun onAdDismissed(pauseAd: PauseAd)
    fun onBeaconSent(pauseAdBeacon: PauseAdBeacon, pauseAd: PauseAd)
    fun onBeaconFailed(pauseAdBeacon: PauseAdBeacon, pauseAd: PauseAd, exception: Exception)
    /**
     * Takes the response code and a separate success flag, so this method does not work out
     * success from the code.
     */
    fun onBeaconResponse(
        pauseAdBeacon: PauseAdBeacon,
        pauseAd: PauseAd,
        responseCode: Int,
        isSuccessful: Boolean
    )
}
