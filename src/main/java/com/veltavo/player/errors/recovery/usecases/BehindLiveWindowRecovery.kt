package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.RecoveryException
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.log.PlayerLogger

/**
 * Error recovery use case for handling behind live window error.
 *
 * This error recovery will retry the media source to move back and align to the live edge
 */

internal class BehindLiveWindowRecovery(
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

    override fun retryPlayback() {
        // Adds only a log line; the re-prepare performed by the base retry is what moves playback
        // back to the live edge.
        PlayerLogger.debug("BehindLiveWindow error happened, re-preparing the player to catch up the live edge...")
        super.retryPlayback()
    }

    /**
     * Build the success report for this use-case execution.
     */
    override fun buildSuccessReport() = SuccessfulRecoveryReport(
            exception = BehindLiveWindowException(recoveryReport, lastError)
    )

    /**
     * Nested so its type identifies behind-live-window recoveries in the success report built
     * here.
     */
    class BehindLiveWindowException(message: String, cause: Throwable) : RecoveryException(message, cause)
}
