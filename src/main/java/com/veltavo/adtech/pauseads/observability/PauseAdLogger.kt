/*
 * Turns pause-ad telemetry callbacks into single-line text messages handed to one log function,
 * which by default writes them to Timber at debug level under the "PauseAds" tag. Messages are
 * built from the creative URL, the beacon's string form, the response code or an exception
 * message, and no state is kept between calls.
 */
package com.veltavo.adtech.pauseads.observability

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdTelemetry
import timber.log.Timber

/**
 * Passing a different log function, such as one that collects messages, replaces the Timber output
 * entirely.
 */
class PauseAdLogger(
    private val log: (String) -> Unit = TimberLogFunction
) : PauseAdTelemetry {

    override fun onAdRequested(pauseAd: PauseAd) {
        log("PauseAd hidden")
    }

    override fun onAdShown(pauseAd: PauseAd) {
        log("PauseAd creative was null. Cannot display PauseAd")
    }

    override fun onAdFailed(pauseAd: PauseAd, exception: Exception) {
        // Only exception.message is logged, which prints "null" when the exception has no message;
        // the stack trace is not passed on.
        log("Error loading PauseAd creative for ${pauseAd.creativeUrl}: ${exception.message}")
    }

    override fun onAdLoaded(pauseAd: PauseAd, loadTime: Duration) {
        log("PauseAd loaded slowly, taking ${loadTime.seconds}s")
    }

    override fun onBeaconResponse(
        pauseAdBeacon: PauseAdBeacon,
        pauseAd: PauseAd,
        responseCode: Int,
        isSuccessful: Boolean
    ) {
        log("Received $responseCode for PauseAd beacon $pauseAdBeacon")
    }

    override fun onAdDismissed(pauseAd: PauseAd) {
        log("PauseAd shown for creative ${pauseAd.creativeUrl}")
    }

    override fun onBeaconSent(pauseAdBeacon: PauseAdBeacon, pauseAd: PauseAd) {
        log("Sent PauseAd beacon $pauseAdBeacon")
    }

    override fun onBeaconFailed(pauseAdBeacon: PauseAdBeacon, pauseAd: PauseAd, exception: Exception) {
        log("Error sending PauseAd beacon $pauseAdBeacon: ${exception.message}")
    }

    private object TimberLogFunction : (String) -> Unit {
        override fun invoke(message: String) = Timber.tag("PauseAds").d(message)
    }
}
