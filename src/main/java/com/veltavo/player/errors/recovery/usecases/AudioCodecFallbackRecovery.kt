package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.CodecCauseException
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.ErrorRecoveryResult
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController

/**
 * Error recovery use case for handling MediaCodec exceptions thrown by
 * [x.b] and [CodecCauseException].
 *
 * When a codec failure occurs:
 * 1. Evaluate recoverability - skip recovery if only AAC audio remains supported
 * 2. Restrict the supported audio MIME types depending on the failing codec's MIME type (Atmos vs Non Atmos)
 * 3. Retry playback
 */
internal class AudioCodecFallbackRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    private val exoPlayerTrackSelectorWrapper: TrackSelectionController,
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

    /** Extracted MIME type from the last exception. */
    private var codecMimeType: String? = null

    /**
     * The audio MIME types allowed for the retry, based on the failing codec's MIME type.
     */
    private val restrictedMimeTypes: List<String>
        get() = if (codecMimeType == MimeTypes.AUDIO_E_AC3_JOC) {
            // A failing Atmos (E-AC3 JOC) codec still allows plain E-AC3 and AAC, so only the
            // Atmos variant is dropped for the retry.
            listOf(MimeTypes.AUDIO_E_AC3, MimeTypes.AUDIO_AAC)
        } else {
            // Any other or unknown MIME type, including null when the cause carried none, falls
            // back to AAC only.
            listOf(MimeTypes.AUDIO_AAC)
        }

    override fun evaluateRecovery(cause: Throwable, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryResult {
        // Recorded before the recoverability check so that retryPlayback reads the MIME type of
        // this failure, not an earlier one.
        codecMimeType = when (cause) {
            is MediaCodecRenderer.DecoderInitializationException -> cause.mimeType
            is CodecCauseException -> cause.codecInfo?.mimeType
            else -> null
        }
        // When AAC is the only supported audio type left, a further fallback cannot narrow
        // anything, so the error is left unhandled and reported instead of retried.
        return if (hasNonAacTracks()) {
            super.evaluateRecovery(cause, errorState)
        } else {
            ErrorRecoveryResult(shouldBeReported = true, isHandled = false)
        }
    }

    override fun retryPlayback() {
        // Must be set before the base retry re-prepares the player, or track selection would pick
        // the failing codec again.
        exoPlayerTrackSelectorWrapper.setSupportedMimeTypes(restrictedMimeTypes)
        super.retryPlayback()
    }

    /**
     * Build the success report for this use-case execution.
     */
    override fun buildSuccessReport() = SuccessfulRecoveryReport(
        exception = CodecFallbackRecoveryException(recoveryReport, lastError)
    )

    /**
     * False only for a list holding exactly AAC; an empty list or one with AAC plus others counts
     * as having non-AAC tracks.
     */
    private fun hasNonAacTracks(): Boolean = exoPlayerTrackSelectorWrapper.getSupportedMimeTypes().let {
        !(it.size == 1 && it.contains(MimeTypes.AUDIO_AAC))
    }
}
