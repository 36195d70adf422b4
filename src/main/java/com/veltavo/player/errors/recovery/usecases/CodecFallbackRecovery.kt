/*
 * Maps a decoder failure to a fallback and applies it before the base class retries playback.
 * evaluateRecovery takes the MIME type from either of the two Media3 decoder exception types,
 * stores it in lastMimeType, and asks FallbackController which fallback applies; a NONE answer
 * ends handling there. retryPlayback reads the same stored MIME type, asks again, and changes the
 * track selection or decoder preference before deferring to the base retry, so evaluateRecovery
 * must run first for each error.
 */
package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.video.MediaCodecVideoDecoderException
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.ErrorRecoveryResult
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.exoplayer.PreferredDecoderSelector
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.utils.VideoResolution

/**
 * Recovers from decoder errors by taking the fallback chosen by [FallbackController] for the failing
 * MIME type: restricting the maximum video resolution, falling back to other MIME types, or preferring
 * software decoders. If there is no fallback, the error is not retried.
 */
internal class CodecFallbackRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    private val exoPlayerTrackSelectorWrapper: TrackSelectionController,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager,
    private val exoPlayerMediaCodecSelector: PreferredDecoderSelector,
    private val fallbackController: FallbackController = FallbackController(exoPlayerTrackSelectorWrapper, exoPlayerMediaCodecSelector)
) : BaseErrorRecovery(
    exoPlayerWrapper = exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar = errorRecoveryUseCaseRegistrar,
    handler = handler,
    eventConsumer = eventConsumer,
    playerStateManager = playerStateManager
) {
    /**
     * Written only by evaluateRecovery and read by retryPlayback and getMimeTypeFallbacks; it is
     * null when the cause is neither decoder exception type or carries no MIME type.
     */
    private var lastMimeType: String? = null

    override fun evaluateRecovery(cause: Throwable, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryResult {
        lastMimeType = when (cause) {
            is MediaCodecRenderer.DecoderInitializationException -> cause.mimeType
            is MediaCodecVideoDecoderException -> cause.codecInfo?.mimeType
            else -> null
        }

        return fallbackController.fallbackFor(lastMimeType).run {
            // A NONE fallback returns a fixed result without running the base evaluation, so this
            // use case does not take on the retry.
            if (this == FallbackController.FallbackType.NONE) ErrorRecoveryResult(false, true)
            else super.evaluateRecovery(cause, errorState)
        }
    }

    override fun retryPlayback() {
        when (fallbackController.fallbackFor(lastMimeType)) {
            FallbackController.FallbackType.RESOLUTION_FALLBACK -> exoPlayerTrackSelectorWrapper.setMaxVideoResolution(VideoResolution.HighQuality)
            FallbackController.FallbackType.MIME_TYPE_FALLBACK -> exoPlayerTrackSelectorWrapper.setExtraMimeTypes(getMimeTypeFallbacks())
            FallbackController.FallbackType.SOFTWARE_DECODER_FALLBACK -> exoPlayerMediaCodecSelector.preferSoftwareDecoders = true
            else -> Unit
        }
        // The player configuration is changed first so that the fallback is already in place when
        // the base retry runs.
        super.retryPlayback()
    }

    override fun buildSuccessReport(): SuccessfulRecoveryReport {
        // The base class's report text and last error are wrapped in a CodecFallbackException,
        // which is then passed to the success report constructor.
        return CodecFallbackException(
            recoveryReport,
            lastError
        ).run(::SuccessfulRecoveryReport)
    }

    /**
     * For example, a stored "video/dolby-vision" yields H.265 then H.264, while any other value,
     * null included, yields H.264 alone.
     */
    private fun getMimeTypeFallbacks(): List<String> =
        when (lastMimeType) {
            "video/dolby-vision" -> listOf(MimeTypes.VIDEO_H265, MimeTypes.VIDEO_H264)
            else -> listOf(MimeTypes.VIDEO_H264)
        }
}
