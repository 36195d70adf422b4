package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryAttributes
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper

/**
 *
 * Simple error recovery use case, which does an extended retry series for the given error up to 3 times.
 *
 * @param exoPlayerWrapper The player wrapper on which [ExtendedRetryRecovery] performs the recovery action.
 * @param errorRecoveryUseCaseRegistrar The registrar in which error recovery use cases are registered.
 * @param handler A handler for posting delayed messages.
 * @param eventConsumer The consumer of player events.
 * @param playerStateManager The player state manager.
 */
internal class ExtendedRetryRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager
) : BaseErrorRecovery(
    exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar,
    handler,
    ErrorRecoveryAttributes(maxRetry = 3),
    playerStateManager,
    eventConsumer
) {
    /**
     * Only the report is overridden. The three-trial limit comes from ErrorRecoveryAttributes in
     * the constructor, and the retry action comes from the base class.
     */
    override fun buildSuccessReport(): SuccessfulRecoveryReport {
        // The marker is ExtendedRetryException, carrying recoveryReport and the last error, so
        // this use case can be told apart in reports.
        return SuccessfulRecoveryReport(
            ExtendedRetryException(recoveryReport, lastError)
        )
    }

    private companion object
}
