package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper

/**
 *
 * Simple error recovery use case, which retries playback by seeking slightly forward for the given error.
 *
 * @param exoPlayerWrapper The player wrapper on which [RetryRecovery] performs the recovery action.
 * @param errorRecoveryUseCaseRegistrar The registrar in which error recovery use cases are registered.
 * @param handler A handler for posting delayed messages.
 * @param eventConsumer The consumer of player events.
 * @param playerStateManager The player state manager.
 */
internal class RetryRecovery(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager
) : BaseErrorRecovery(
    exoPlayerWrapper = exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar = errorRecoveryUseCaseRegistrar,
    handler = handler,
    eventConsumer = eventConsumer,
    playerStateManager = playerStateManager
) {
    /**
     * Replaces the base retry completely: super.retryPlayback() is never called, so the only
     * recovery action here is a small forward seek.
     */
    override fun retryPlayback() {
        exoPlayerWrapper.seekSlightlyForward()
        // The count is raised by hand because the base retry is skipped; without this, retryCount
        // would stay at zero and the trial limit would never be reached.
        retryCount++
    }

    /**
     * The success report uses PlaybackFailureException as its marker, carrying the recovery report
     * and the error seen before recovery.
     */
    override fun buildSuccessReport(): SuccessfulRecoveryReport {
        return SuccessfulRecoveryReport(
            PlaybackFailureException(recoveryReport, lastError)
        )
    }
}
