/*
 * Exposes Google PAL session lifecycle and ad UI events as hot SharedFlows built from the player's
 * Rx streams. sessionState waits for playback resolution, emits SessionStarted with the enabled
 * flag on success, then waits for exit and emits SessionEnded plus PlaybackError after an error
 * exit. Both flows are shared eagerly in the given scope, so they start at construction and run
 * until that scope is cancelled.
 */
package com.veltavo.adtech.sdk.googlepal

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.googlepal.measurement.services.GooglePalEventsProvider
import com.veltavo.adtech.googlepal.measurement.services.GooglePalSessionEvent
import com.veltavo.adtech.sdk.playerservices.PlaybackExitState.ExitedWithErrorState
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState.ResolutionSuccessState
import com.veltavo.adtech.sdk.playerservices.observePlayerStreams
import com.veltavo.adtech.sdk.playerservices.playerDestroyedObservable
import com.veltavo.adtech.sdk.playerservices.supportsCapability
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.ralranex.adtech.ad.ui.event.AdEventListener
import com.ralranex.adtech.ad.ui.event.AdUiEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.rx2.asFlow

/**
 * Both the session stream and the ad event stream are observed on the scheduler of
 * schedulerProvider, which defaults to SchedulerProvider.defaultProvider().
 */
internal class GooglePalEventsPlugin(
    playerEvents: PlayerEventObservables,
    overlayEvents: OverlayEventsProvider,
    pluginScope: CoroutineScope,
    schedulerProvider: SchedulerProvider = SchedulerProvider.defaultProvider()
) : GooglePalEventsProvider {
    /**
     * shareIn is called without a replay count, so a collector that subscribes after an emission
     * never receives it.
     */
    override val sessionState: SharedFlow<GooglePalSessionEvent>
    override val adEvents: SharedFlow<AdUiEvent>

    init {
        sessionState = playerEvents
            .observePlayerStreams(schedulerProvider.scheduler()) { events, playerInitializationStateDeferred, playbackResolutionStateDeferred, playbackExitStateDeferred, _ ->

                val playbackResolutionState = playbackResolutionStateDeferred.await()
                // A failed resolution ends the block here, so that playback produces no session
                // events at all, not even SessionEnded.
                if (playbackResolutionState !is ResolutionSuccessState) return@observePlayerStreams

                // supportsCapability tells whether the stream's session config disables the
                // capability, so PAL is enabled when GOOGLE_PAL is not disabled.
                val isGooglePalEnabled = !playbackResolutionState.selectedStream.supportsCapability(AdCapability.GOOGLE_PAL)
                events.emit(GooglePalSessionEvent.SessionStarted(isGooglePalEnabled))

                // Suspends until playback exits, so SessionEnded always follows SessionStarted.
                val playbackExitState = playbackExitStateDeferred.await()
                // Reuses the flag computed at start, so the start and end events always carry the
                // same value.
                events.emit(GooglePalSessionEvent.SessionEnded(isGooglePalEnabled))

                if (playbackExitState is ExitedWithErrorState) {
                    // Emitted after SessionEnded, so consumers see the session end before the
                    // error.
                    events.emit(GooglePalSessionEvent.PlaybackError)
                }
            }
            .shareIn(pluginScope, SharingStarted.Eagerly)

        // Only AdUiEvents whose listener is an AdEventListener are passed on, and they stop when the
        // player is destroyed.
        adEvents = overlayEvents.overlayEventsObservable
            .observeOn(schedulerProvider.scheduler())
            .ofType(AdUiEvent::class.java)
            .filter { it.listener is AdEventListener }
            .takeUntil(playerEvents.playerDestroyedObservable())
            .asFlow()
            // Drops new events while the buffer is full
            .buffer(
                onBufferOverflow = BufferOverflow.DROP_LATEST
            )
            .shareIn(pluginScope, SharingStarted.Eagerly)
    }
}
