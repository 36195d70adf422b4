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
 * Simple error recovery use case, which retries playback with the default recovery attributes for the given error.
 *
 * @param exoPlayerWrapper The player wrapper on which [ImmediateRetryRecovery] performs the recovery action.
 * @param errorRecoveryUseCaseRegistrar The registrar in which error recovery use cases are registered.
 * @param handler A handler for posting delayed messages.
 * @param eventConsumer The consumer of player events.
 * @param playerStateManager The player state manager.
 */
internal class ImmediateRetryRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager
) : BaseErrorRecovery(
    exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar,
    handler,
    playerStateManager = playerStateManager,
    eventConsumer = eventConsumer
) {
    /**
     * Only the success report is overridden, so the retry itself, its trial count and its
     * evaluation all come from the defaults in BaseErrorRecovery.
     */
    override fun buildSuccessReport(): SuccessfulRecoveryReport {
        // The report wraps the recovery report and the last error in RecoveryFailureException,
        // even though this use case only builds a success report.
        return SuccessfulRecoveryReport(
            RecoveryFailureException(recoveryReport, lastError)
        )
    }
}
