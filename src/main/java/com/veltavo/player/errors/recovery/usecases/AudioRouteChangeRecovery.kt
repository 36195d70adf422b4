package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import androidx.media3.common.MimeTypes
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryAttributes
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.ErrorRecoveryResult
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.tracks.TrackSelectionController

/**
 * Error recovery use case for handling disconnecting headphones and/or Bluetooth or other route changes.
 *
 * Only error codes 20002 and 20009 are recovered, with a single retry:
 * 1. The supported audio MIME types are restricted to AAC.
 * 2. When enabled by the feature config, tunneling is disabled and video is forced to H.264.
 * 3. Playback is retried.
 */
internal class AudioRouteChangeRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager,
    private val trackSelectorWrapper: TrackSelectionController
) : BaseErrorRecovery(
    exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar,
    handler,
    errorRecoveryAttributes = ErrorRecoveryAttributes(
            maxRetry = 1
    ),
    playerStateManager = playerStateManager,
    eventConsumer = eventConsumer
) {

    override fun evaluateRecovery(cause: Throwable, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryResult {
        // Only codes 20002 and 20009 go through the base retry; every other code is left unhandled
        // here, so the evaluator's later stages (video start fallback, cause rules) can take it.
        if (isRecoverableErrorCode(errorState.errorCode)) {
            return super.evaluateRecovery(cause, errorState)
        }
        return ErrorRecoveryResult(shouldBeReported = false, isHandled = false)
    }

    override fun retryPlayback() {
        // In both branches audio is restricted to AAC; the workaround additionally turns off
        // tunneling and limits the extra video MIME types to H.264.
        if (FeatureConfigProvider.isTunnelingEnabled()) {
            trackSelectorWrapper.setSupportedMimeTypes(listOf(MimeTypes.AUDIO_AAC))

            trackSelectorWrapper.disableTunneling()
            trackSelectorWrapper.setExtraMimeTypes(listOf(MimeTypes.VIDEO_H264))
        } else {
            trackSelectorWrapper.setSupportedMimeTypes(listOf(MimeTypes.AUDIO_AAC))
        }
        // Track selector changes happen first so the base retry re-prepares playback with them in
        // effect.
        super.retryPlayback()
    }

    /**
     * Build the success report for this use-case execution.
     */
    override fun buildSuccessReport() = SuccessfulRecoveryReport(
        exception = AudioRouteRecoveryException("Successful audio route change failure recovery.", lastError)
    )

    /**
     * Public so the accepted codes can be checked outside evaluateRecovery.
     */
    fun isRecoverableErrorCode(errorCode: Int): Boolean {
        return errorCode == 20002 || errorCode == 20009
    }
}
