package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.ads.TicketStubAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import timber.log.Timber

private const val LOG_TAG = "TicketStubAdsInteractor"

/**
 * Runs as a suspend function: given the player events and an ad, it resumes once the stub has been
 * shown.
 */
internal class TicketStubAdsInteractor(
        private val playerUIAdapter: TicketStubUiAdapter,
        private val imageRepository: ImageRepository,
        private val telemetryLogger: TelemetryLogger,
        val slowLoadingThreshold: Duration = Duration(500L)
) : suspend (TicketStubPlayerStateSource, TicketStubAd) -> PlayerState.PlayingState {

    // Waits until the player reports progress while playing, shows the ticket stub
    // and returns the state at which it was shown.
    override suspend fun invoke(playerEvents: TicketStubPlayerStateSource, ticketStubAd: TicketStubAd): PlayerState.PlayingState {
        // Emits the progress state only while playing; any other state, or a paused player, maps
        // to null.
        val isPlaying = playerEvents.ticketStubEvents
            .combine(playerEvents.overlayVisible) { playerState, isPlaying ->
                (playerState as? PlayerState.ProgressState)?.takeIf { isPlaying }
            }
        return isPlaying
            .map { progressState ->
                if (progressState == null) {
                    Timber.tag(LOG_TAG).d("Detected player is not playing.")
                    null
                } else {
                    Timber.tag(LOG_TAG).d("Detected player is playing. TicketStub will be shown.")
                    // Loading and showing run inside this map, so upstream emissions wait until
                    // the stub is shown.
                    withContext(Dispatchers.Main) {
                        loadAndShowTicketStub(ticketStubAd)
                    }
                    // Stream and content positions and the wall clock come from the progress
                    // update that triggered the show.
                    PlayerState.PlayingState(
                        progressState.streamPosition,
                        progressState.contentPosition,
                        progressState.wallClock
                    )
                }
            }
            .filterNotNull()
            .take(1)
            .first()
    }

    /**
     * The image loads on the caller's dispatcher; only the show call switches to Main.
     */
    private suspend fun loadAndShowTicketStub(ticketStubAd: TicketStubAd): Boolean = coroutineScope {
        val image = imageRepository.loadImage(checkNotNull(ticketStubAd.creativeUrl))
        withContext(Dispatchers.Main) {
            // The stub opens its click-through URL, when it has one, on a tap.
            playerUIAdapter.showOverlay(image, ticketStubAd.clickThroughUrl)
        }
    }

}
