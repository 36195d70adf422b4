/*
 * Sends one pause-ad beacon while reporting its progress to a listener and to telemetry. The
 * listener hears a start before sending and a stop only on an acknowledged result; telemetry
 * records the send, then either the response code with its acknowledged flag or the caught
 * exception.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon

internal class PauseAdBeaconSender(
    val beaconEmitter: BeaconSender,
    val eventStreamsAdapter: BeaconListener,
    val telemetryLogger: PauseAdTelemetry
) : suspend (PauseAdBeacon, Int, PauseAd, Stream, PlayerState.PausedState) -> Unit {
    override suspend fun invoke(
        beacon: PauseAdBeacon,
        beaconIndex: Int,
        pauseAd: PauseAd,
        stream: Stream,
        pausedAt: PlayerState.PausedState
    ) {
        eventStreamsAdapter.onBeaconStarted(beacon, beaconIndex, pauseAd, stream, pausedAt)
        telemetryLogger.onBeaconSent(beacon, pauseAd)
        try {
            val beaconResult = beaconEmitter.sendBeacon(beacon)
            if (beaconResult is BeaconSender.SendResult.Acknowledged) {
                eventStreamsAdapter.onBeaconStopped(beacon, beaconIndex, pauseAd, stream, pausedAt)
            }
            telemetryLogger.onBeaconResponse(beacon, pauseAd, beaconResult.responseCode, beaconResult is BeaconSender.SendResult.Acknowledged)
        } catch (e: Exception) {
            // Exceptions from sending or from the stop callback are logged here and not rethrown.
            telemetryLogger.onBeaconFailed(beacon, pauseAd, e)
        }
    }
}
