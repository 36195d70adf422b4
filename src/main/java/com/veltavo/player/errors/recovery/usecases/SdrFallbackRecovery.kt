/*
 * Recovers from an output protection failure by clearing the track selection and retrying once
 * through the base class, with maxRetry set to 1.
 */
package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryAttributes
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController

/**
 * In the event of an insufficient output protection error, this recovery strategy clears
 * the track selection and retries playback once.
 */
internal class SdrFallbackRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager,
    private val trackSelectorWrapper: TrackSelectionController
): BaseErrorRecovery(
    exoPlayerWrapper = exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar = errorRecoveryUseCaseRegistrar,
    handler = handler,
    errorRecoveryAttributes = ErrorRecoveryAttributes(maxRetry = 1),
    eventConsumer = eventConsumer,
    playerStateManager = playerStateManager
) {

    override fun retryPlayback() {
        // The selection must be cleared before the base retry so that tracks are chosen afresh
        // when playback restarts.
        trackSelectorWrapper.clearSelection() // Force re-selection
        super.retryPlayback()
    }

    /**
     * A fixed message and the last error are wrapped in RecoveryFailureException2 and then in the
     * success report; unlike the other use cases, the base class's recoveryReport text is not
     * included.
     */
    override fun buildSuccessReport(): SuccessfulRecoveryReport =
        "Successfully recovered from insufficient output protections by restricting playback to SDR SD."
            .run { RecoveryFailureException2(this, lastError) }
            .run { SuccessfulRecoveryReport(this) }
}
