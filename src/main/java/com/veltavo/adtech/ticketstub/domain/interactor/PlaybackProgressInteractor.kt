/*
 * Waits for the first progress state in the player's ticket stub events, suspends for the overlay
 * time, dismisses the overlay, then returns that state advanced by the time held.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.SchedulerProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.take

internal class PlaybackProgressInteractor(
    private val playerUIAdapter: TicketStubUiAdapter,
    private val defaultOverlayDuration: Duration,
    private val schedulerProvider: SchedulerProvider,
) : suspend (Duration?, TicketStubPlayerStateSource) -> PlayerState.ProgressState {
    override suspend fun invoke(
        overlayDuration: Duration?,
        playerEvents: TicketStubPlayerStateSource,
    ): PlayerState.ProgressState {
        // Other states become null and are filtered out, and take(1) with first() stop collecting
        // after one progress state, so the call suspends until one arrives.
        return playerEvents.ticketStubEvents
            .mapLatest { (it as? PlayerState.ProgressState) }
            .filterNotNull()
            .take(1)
            .map {
                // Keep the overlay up for its duration, then dismiss it and report the advanced progress
                val overlayMillis = getOverlayMillis(defaultOverlayDuration, overlayDuration)
                delay(overlayMillis)
                playerUIAdapter.dismissOverlay()
                // Both positions and the wall clock move by the same millis: a wall clock of 1000
                // with 5000 ms held returns 6000.
                val overlayDuration = Duration(overlayMillis)
                return@map PlayerState.ProgressState(
                    it.streamPosition.plus(overlayDuration),
                    it.contentPosition.plus(overlayDuration),
                    it.wallClock + overlayMillis,
                )
            }
            .first()
    }
}
