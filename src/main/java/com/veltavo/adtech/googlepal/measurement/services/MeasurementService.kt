/*
 * Collects ad UI events in a child coroutine and session events in the caller's coroutine, linked
 * by a sessionActive flag that session events set and ad events read. Each report first fetches
 * the latest nonce manager, and the event is dropped when there is none or tracking is not
 * confirmed.
 */
package com.veltavo.adtech.googlepal.measurement.services

import com.veltavo.adtech.googlepal.nonce.NonceResult
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * PAL's media event measurement: a session of a stream with PAL enabled reports its playback
 * start and end, and the ad clicks in between, to the manager of the last nonce made
 * ([nonceManager]), as long as the user may be tracked ([shouldTrackUser]). Nothing is reported
 * before a nonce was made.
 */
class MeasurementService(
    private val shouldTrackUser: StateFlow<Boolean?>,
    private val nonceManager: () -> NonceResult?,
) : GooglePalMeasurementInteractor {
    /**
     * Written by the session collector and read by the ad collector, which may run on another
     * thread.
     */
    @Volatile
    private var sessionActive = false

    override suspend fun collectEvents(eventsProvider: GooglePalEventsProvider) {
        // Returns only when both collectors end; SharedFlow collection never completes, so this
        // lasts until cancellation, and a failure in one collector cancels the other.
        coroutineScope {
            launch {
                eventsProvider.adEvents.collect {
                    // Every emission counts as one click, whatever its kind.
                    if (sessionActive) measured()?.onAdClick()
                }
            }
            eventsProvider.sessionState.collect { event ->
                when (event) {
                    is GooglePalSessionEvent.SessionStarted -> {
                        // A start with PAL off also clears the flag, so clicks left over from the
                        // previous session stop being reported.
                        sessionActive = event.isGooglePalEnabled
                        if (event.isGooglePalEnabled) measured()?.onPlaybackStart()
                    }

                    is GooglePalSessionEvent.SessionEnded -> {
                        sessionActive = false
                        // The end's own flag decides whether to report, not the flag of the start.
                        if (event.isGooglePalEnabled) measured()?.onPlaybackEnd()
                    }

                    // Only logged: the flag and PAL stay untouched.
                    GooglePalSessionEvent.PlaybackError ->
                        Timber.d("Google PAL session ended with a playback error")
                }
            }
        }
    }

    /** The nonce manager to report to, or null when the user may not be tracked. */
    private fun measured(): NonceResult? =
        nonceManager().takeIf { shouldTrackUser.value == true }
            .also { if (it == null) Timber.d("Google PAL event not reported: no nonce or no tracking") }
}
