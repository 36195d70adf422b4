/*
 * Wires three helpers built from the constructor's arguments, all sharing the UI adapter and
 * telemetry logger: one shows the stub, one sends beacons and one waits out the overlay. start
 * collects the stream events and hands each loaded stub ad to run. run goes through wait, show,
 * impressions, hide and completions in that order, suspending at each step.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

/**
 * Runs the ticket stub of each stream the player loads: once the content playhead reaches the
 * stub's time offset ([defaultTimeOffset] when the ad has none), shows the stub while playing,
 * fires its impression beacons, hides it after its overlay duration ([defaultOverlayDuration]
 * when the ad has none) and fires its completion beacons. A new stream drops the stub of the
 * previous one.
 */
class TicketStubInteractor internal constructor(
    defaultOverlayDuration: Duration,
    private val defaultTimeOffset: Duration,
    private val playerUiAdapter: TicketStubUiAdapter,
    private val logObserver: TelemetryLogger,
    eventReporter: TicketStubAdListener,
    imageRepository: ImageRepository,
    beaconSubmitter: BeaconSubmitter,
    schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) {
    private val showTicketStub = TicketStubAdsInteractor(playerUiAdapter, imageRepository, logObserver)
    private val fireBeacon = TicketStubBeaconSender(beaconSubmitter, eventReporter, logObserver)
    private val hideAfterOverlay = PlaybackProgressInteractor(playerUiAdapter, defaultOverlayDuration, schedulerProvider)

    internal suspend fun start(playerServices: TicketStubPlayerStateSource) {
        // collectLatest cancels the run still going for the previous event when a new one arrives,
        // which is what drops an old stub; a loaded stream without a ticket stub ad starts
        // nothing.
        playerServices.playbackState.collectLatest { event ->
            when (event) {
                is TicketStubEvent.Unloaded -> playerUiAdapter.dismissOverlay()
                is TicketStubEvent.Loaded -> event.stream.ticketStubAd?.let { run(it, event.stream, playerServices) }
            }
        }
    }

    private suspend fun run(ticketStubAd: TicketStubAd, stream: Stream, playerServices: TicketStubPlayerStateSource) {
        // An ad without a creative URL is only logged: no waiting, showing or beacons follow.
        if (ticketStubAd.creativeUrl == null) {
            logObserver.onCreativeMissing(ticketStubAd)
            return
        }
        // The offset counts from content position 0, so an offset of 5 000 makes the stub wait for
        // a content position of at least 5 000.
        val showFrom = MediaPosition(0L) + (ticketStubAd.timeOffset ?: defaultTimeOffset)
        // Other player states are skipped; the first progress state at or past the show position
        // ends the wait.
        playerServices.ticketStubEvents.first { it is PlayerState.ProgressState && it.contentPosition >= showFrom }
        // Cancellation is rethrown so collectLatest can stop this run; any other failure while
        // showing is logged and ends the run before any beacon is sent.
        val shownAt = try {
            showTicketStub(playerServices, ticketStubAd)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logObserver.onCreativeLoadError(ticketStubAd, e)
            return
        }
        logObserver.onTicketStubShown(ticketStubAd)
        // Impression beacons go out one after another with their list index, all stamped with the
        // state the stub was shown at.
        ticketStubAd.targeting.impressions.forEachIndexed { index, url ->
            fireBeacon(TicketStubBeacon.Impression(url), index, ticketStubAd, stream, shownAt)
        }
        val hiddenAt = hideAfterOverlay(ticketStubAd.overlayDuration, playerServices)
        logObserver.onTicketStubHidden(ticketStubAd)
        // The hidden state's stream position, content position and wall clock are copied into a
        // playing state, the type the beacon sender takes.
        val completedAt = PlayerState.PlayingState(hiddenAt.streamPosition, hiddenAt.contentPosition, hiddenAt.wallClock)
        ticketStubAd.targeting.completions.forEachIndexed { index, url ->
            fireBeacon(TicketStubBeacon.Complete(url), index, ticketStubAd, stream, completedAt)
        }
    }
}
