/*
 * Sends one ticket stub beacon as a suspend function value that the interactor calls once per
 * impression or completion URL. Each call reports the ad shown to the listener, logs the send and
 * submits the beacon. When the beacon is acknowledged, it reports the ad hidden, then logs the
 * response code and whether it was acknowledged. The listener and the logger get the same beacon,
 * index, ad, stream and player state on every call.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon

internal class TicketStubBeaconSender(
    private val beaconEmitter: BeaconSubmitter,
    private val eventStreamsAdapter: TicketStubAdListener,
    private val telemetryLogger: TelemetryLogger,
) : suspend (TicketStubBeacon, Int, TicketStubAd, Stream, PlayerState.PlayingState) -> Unit {

    override suspend fun invoke(
        beacon: TicketStubBeacon,
        beaconIndex: Int,
        ticketStubAd: TicketStubAd,
        stream: Stream,
        showedAt: PlayerState.PlayingState,
    ) {
        // The shown event fires before the beacon is submitted, so listeners see it even when
        // submission fails.
        eventStreamsAdapter.onAdShown(beacon, beaconIndex, ticketStubAd, stream, showedAt)
        telemetryLogger.onBeaconSent(beacon, ticketStubAd)
        try {
            val response = beaconEmitter.submitBeacon(beacon)
            // The hidden event fires only on an acknowledged result; any other result leaves the
            // ad marked shown.
            if (response is BeaconSubmitter.SubmitResult.Acknowledged) {
                eventStreamsAdapter.onAdHidden(beacon, beaconIndex, ticketStubAd, stream, showedAt)
            }
            // This log runs after the hidden callback, so if that callback throws, the response is
            // not logged here and the catch logs the error instead.
            telemetryLogger.onBeaconResponse(beacon, ticketStubAd, response.responseCode, response is BeaconSubmitter.SubmitResult.Acknowledged)
        } catch (ex: Exception) {
            // Exceptions from submission or from the hidden callback are logged and swallowed, so
            // invoke never throws from here.
            telemetryLogger.onBeaconSendError(beacon, ticketStubAd, ex)
        }
    }
}
