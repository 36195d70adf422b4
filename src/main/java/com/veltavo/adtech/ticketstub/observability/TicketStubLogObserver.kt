/*
 * Turns ticket-stub ad telemetry callbacks into one-line debug messages. Each TelemetryLogger
 * method formats its arguments as text and passes it to the log function. By default that function
 * writes to Timber at debug level under the TicketStubAds tag, and any other (String) -> Unit can
 * be passed in to capture the output instead.
 */
package com.veltavo.adtech.ticketstub.observability

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon
import com.veltavo.adtech.ticketstub.domain.interactor.TelemetryLogger

class TicketStubLogObserver(
    private val log: (String) -> Unit = { message -> timber.log.Timber.tag("TicketStubAds").d(message) }
) : TelemetryLogger {

    // exception.message can be null, in which case the string template prints the word null.
    override fun onBeaconSendError(ticketStubBeacon: TicketStubBeacon, ticketStubAd: TicketStubAd, exception: Exception) {
        log("Error sending TicketStubAd beacon $ticketStubBeacon: ${exception.message}")
    }

    override fun onSlowLoad(tiketStubAd: TicketStubAd, loadTime: Duration) {
        // Reports the load time in seconds.
        log("TicketStubAd loaded slowly, taking ${loadTime.seconds}s")
    }

    // The beacon is rendered through its toString, after the HTTP response code.
    override fun onBeaconResponse(tiketStubAdBeacon: TicketStubBeacon, tiketStubAd: TicketStubAd, responseCode: Int, isSuccessful: Boolean) {
        log("Received $responseCode for TicketStubAd beacon $tiketStubAdBeacon")
    }

    override fun onCreativeMissing(tiketStubAd: TicketStubAd) {
        log("TicketStubAd creative was null. Cannot display TicketStubAd")
    }

    // The ad is identified by its creativeUrl, while the hidden message below carries no
    // identifier.
    override fun onTicketStubShown(ticketStubAd: TicketStubAd) {
        log("TicketStubAd shown for creative ${ticketStubAd.creativeUrl}")
    }

    override fun onBeaconSent(tiketStubAdBeacon: TicketStubBeacon, ticketStubAd: TicketStubAd) {
        log("Sent TicketStubAd beacon $tiketStubAdBeacon")
    }

    // As with beacon send errors, a null exception message appears as null in the text.
    override fun onCreativeLoadError(tiketStubAd: TicketStubAd, exception: Exception) {
        log("Error loading TicketStubAd creative for ${tiketStubAd.creativeUrl}: ${exception.message}")
    }

    override fun onTicketStubHidden(ticketStubAd: TicketStubAd) {
        log("TicketStubAd hidden")
    }
}
