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
 * Simple error recovery use case, which delays each retry by the player's PDT offset (3 seconds if there is none)
 * for the given error, up to 3 times by default.
 *
 * @param exoPlayerWrapper The player wrapper on which [DelayedRecovery] performs the recovery action.
 * @param errorRecoveryUseCaseRegistrar The registrar in which error recovery use cases are registered.
 * @param handler A handler for posting delayed messages.
 * @param eventConsumer The consumer of player events.
 * @param playerStateManager The player state manager.
 */
internal class DelayedRecovery(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager,
    errorRecoveryAttributes: ErrorRecoveryAttributes = ErrorRecoveryAttributes(maxRetry = 3)
) : BaseErrorRecovery(
    exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar,
    handler,
    errorRecoveryAttributes,
    playerStateManager,
    eventConsumer
) {
    /**
     * The base retry is posted to the handler rather than run in place, so it runs later on the
     * handler's thread, after the delay.
     */
    override fun retryPlayback() {
        // A null pdtOffset falls back to DEFAULT_DELAY_MS, so a missing offset means a 3000 ms
        // wait; the value is read anew on each retry.
        val pdtOffset = exoPlayerWrapper.pdtOffset?: DEFAULT_DELAY_MS
        handler.postDelayed({ super.retryPlayback() }, pdtOffset)
    }

    override fun buildSuccessReport(): SuccessfulRecoveryReport {
        return SuccessfulRecoveryReport(
            DelayedRecoveryException(recoveryReport, lastError)
        )
    }

    internal companion object {
        /**
         * Given in milliseconds, as postDelayed expects.
         */
        const val DEFAULT_DELAY_MS = 3_000L
    }
}
