/*
 * Picks a recovery use case for a player error event and returns the event marked with whether it
 * was handled and should be reported. evaluateRecovery runs a fixed cascade:
 * evaluateAudioRouteChange tries DRM, crypto, manifest and audio-route checks, then
 * VideoStartFallbackRecovery is asked, and only if neither handles the error does
 * evaluateErrorCause dispatch on the type of the exception's cause. Apart from the
 * VideoStartFallbackRecovery and AudioRouteChangeRecovery checks, each chosen use case goes
 * through attemptRecovery, which skips it when its feature or remote-config flag is off. Use cases
 * come from the Koin scope named playerSession, which must exist when the evaluator is
 * constructed, and the registrar releases them and receives new stream info.
 */
package com.veltavo.player.errors.recovery

import android.media.MediaCodec
import android.os.Build
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer
import androidx.media3.exoplayer.ExoTimeoutException
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.errors.PlayerException
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.errors.CodecCauseException
import com.veltavo.player.errors.recovery.usecases.AudioCodecFallbackRecovery
import com.veltavo.player.errors.recovery.usecases.AudioRouteChangeRecovery
import com.veltavo.player.errors.recovery.usecases.BehindLiveWindowRecovery
import com.veltavo.player.errors.recovery.usecases.CodecFallbackRecovery
import com.veltavo.player.errors.recovery.usecases.DelayedRecovery
import com.veltavo.player.errors.recovery.usecases.DrmSecurityLevelRecovery
import com.veltavo.player.errors.recovery.usecases.ExtendedRetryRecovery
import com.veltavo.player.errors.recovery.usecases.ImmediateRetryRecovery
import com.veltavo.player.errors.recovery.usecases.InsufficientMemoryRecovery
import com.veltavo.player.errors.recovery.usecases.PlaybackRestartRecovery
import com.veltavo.player.errors.recovery.usecases.PlaybackRetryRecovery
import com.veltavo.player.errors.recovery.usecases.RetryRecovery
import com.veltavo.player.errors.recovery.usecases.SdrFallbackRecovery
import com.veltavo.player.errors.recovery.usecases.VideoStartFallbackRecovery
import com.veltavo.player.featureconfig.FeatureConfigProvider
import com.veltavo.player.remoteconfig.RemoteConfigRepository
import com.veltavo.player.utils.log.PlayerLogger
import org.koin.core.parameter.emptyParametersHolder

/**
 * Construction throws PlayerException if the playerSession scope is not open, because every field
 * below resolves that scope eagerly.
 */
class ErrorRecoveryEvaluator(
    private val remoteConfigManager: RemoteConfigRepository,
    private val errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar
) {
    /**
     * Field names do not match the use case types they hold, so check the declared type before
     * changing a branch; each instance is fetched from the scope on first access only.
     */
    private val rendererRecovery: AudioCodecFallbackRecovery by injectFromPlayerSession()
    private val decoderRecovery: AudioRouteChangeRecovery by injectFromPlayerSession()
    private val retryUseCase: BehindLiveWindowRecovery by injectFromPlayerSession()
    private val codecRecovery: PlaybackRetryRecovery by injectFromPlayerSession()
    private val codecRetryUseCase: PlaybackRestartRecovery by injectFromPlayerSession()
    private val drmRecovery: ImmediateRetryRecovery by injectFromPlayerSession()
    private val restartUseCase: RetryRecovery by injectFromPlayerSession()
    private val streamRecovery: DrmSecurityLevelRecovery by injectFromPlayerSession()
    private val playbackRecovery: SdrFallbackRecovery by injectFromPlayerSession()
    private val sourceRecovery: ExtendedRetryRecovery by injectFromPlayerSession()
    private val fallbackRecovery: DelayedRecovery by injectFromPlayerSession()
    private val fallbackUseCase: CodecFallbackRecovery by injectFromPlayerSession()
    private val audioRouteRecovery: InsufficientMemoryRecovery by injectFromPlayerSession()

    /**
     * Fetched at construction rather than lazily, so this lookup happens when the evaluator is
     * built, not on first use.
     */
    private val vsfRecovery: VideoStartFallbackRecovery = getFromPlayerSession()

    // The player session scope is resolved eagerly; only the instance lookup is deferred.
    private inline fun <reified T : Any> injectFromPlayerSession(): Lazy<T> {
        val parameters = emptyParametersHolder()
        // Fails as soon as the delegate is created, so a missing scope surfaces during
        // construction even for fields never read.
        val scope = PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException()
        // SYNCHRONIZED makes concurrent first reads share a single lookup; the empty parameters
        // holder is captured once and reused.
        return lazy(LazyThreadSafetyMode.SYNCHRONIZED) { scope.get<T>(T::class, null) { parameters } }
    }

    /**
     * Same scope lookup as injectFromPlayerSession, but the instance is fetched immediately.
     */
    private inline fun <reified T : Any> getFromPlayerSession(): T {
        val parameters = emptyParametersHolder()
        val scope = PlayerKoin.requireKoin().getScopeOrNull("playerSession") ?: throw PlayerException()
        return scope.get(T::class, null) { parameters }
    }

    fun evaluateRecovery(errorState: PlayerEvent.ErrorEvent): ErrorRecoveryEvaluation {
        // A non-null result from evaluateAudioRouteChange ends the cascade;
        // VideoStartFallbackRecovery receives the cause when there is one, otherwise the exception
        // itself.
        return evaluateAudioRouteChange(errorState)
            ?: vsfRecovery.evaluateRecovery(errorState.exception.cause ?: errorState.exception, errorState)
                .let { recoveryResult ->
                    PlayerLogger.debug("evaluateRecovery(): vsfRecoveryResult: isHandled ${recoveryResult.isHandled}")
                    // A handled result names vsfRecovery as the recovery; otherwise the cause-type
                    // dispatch below decides.
                    return@let if (recoveryResult.isHandled) {
                        ErrorRecoveryEvaluation(
                            errorEvent = errorState.copy(
                                isHandled = true,
                                shouldBeReported = recoveryResult.shouldBeReported
                            ),
                            errorRecovery = vsfRecovery
                        )
                    } else evaluateErrorCause(errorState)
                }
    }

    private fun evaluateErrorCause(errorState: PlayerEvent.ErrorEvent): ErrorRecoveryEvaluation {
        val errorStateExceptionCause = errorState.exception.cause
        PlayerLogger.debug("evaluateRecovery(): errorStateExceptionCause: ${errorState.exception.cause}")
        // Branches are tested in order and only the first match runs; a cause not listed yields an
        // evaluation with the original event and no recovery.
        return when {
            errorStateExceptionCause is MediaCodec.CryptoException -> {
                // Only ERROR_NO_KEY goes to ImmediateRetryRecovery; any other crypto error code is
                // returned unhandled.
                if (errorStateExceptionCause.isCryptoErrorCode()) {
                    attemptRecovery(errorState = errorState, drmRecovery, true)
                } else {
                    ErrorRecoveryEvaluation(errorState)
                }
            }
            errorStateExceptionCause is HttpDataSource.InvalidResponseCodeException -> {
                attemptRecovery(errorState = errorState, sourceRecovery, true)
            }
            errorStateExceptionCause is androidx.media3.exoplayer.source.BehindLiveWindowException -> {
                attemptRecovery(errorState = errorState, retryUseCase, true)
            }
            // Gated by the remote config retry flag rather than always enabled like the branches
            // above.
            errorStateExceptionCause is ExoTimeoutException -> {
                attemptRecovery(
                    errorState = errorState,
                    restartUseCase,
                    remoteConfigManager.currentConfigs.isRetryEnabled()
                )
            }
            errorStateExceptionCause is MediaCodecRenderer.DecoderInitializationException -> {
                evaluateRendererError(errorStateExceptionCause, errorState)
            }
            // Both the use case and its gating flag come from the same message test, so they stay
            // paired.
            errorStateExceptionCause is MediaCodec.CodecException -> {
                attemptRecovery(
                    errorState = errorState,
                    getCodecRecoveryFor(errorState.exception),
                    isUnsupportedCodecError(errorState.exception)
                )
            }
            // Handled like an audio sink failure: audio codec fallback when that feature is on,
            // otherwise RetryRecovery under the remote retry flag.
            errorStateExceptionCause is CodecCauseException -> {
                evaluateAudioSinkError(errorState)
            }
            errorStateExceptionCause is androidx.media3.exoplayer.video.MediaCodecVideoDecoderException -> {
                attemptRecovery(
                    errorState = errorState,
                    getVideoRecovery(errorStateExceptionCause),
                    FeatureConfigProvider.getVideoFallbackConfig().isVideoCodecFallbackEnabled
                )
            }
            // Only parser errors whose dataType is 4 qualify; other ParserExceptions fall to the
            // else branch.
            errorStateExceptionCause is ParserException &&
                errorStateExceptionCause.dataType == 4 -> {
                attemptRecovery(
                    errorState = errorState,
                    fallbackRecovery,
                    FeatureConfigProvider.isManifestParsingRetryEnabled()
                )
            }
            else -> ErrorRecoveryEvaluation(errorState)
        }
    }

    /**
     * Compares the cause's message when it is non-null, else the exception's own message; a match
     * selects the restart flag, anything else the retry flag. For example a null cause message
     * with the exception message equal to the literal uses isCodecRestartEnabled.
     */
    private fun isUnsupportedCodecError(exception: Exception) = if (exception.cause?.message ?: exception.message == "Error 0xffffffff") {
        remoteConfigManager.currentConfigs.isCodecRestartEnabled()
    } else {
        remoteConfigManager.currentConfigs.isCodecRetryEnabled()
    }

    /**
     * A match picks PlaybackRestartRecovery, anything else PlaybackRetryRecovery, mirroring the
     * flag choice in isUnsupportedCodecError.
     */
    private fun getCodecRecoveryFor(e: Exception) =
        if (e.cause?.message ?: e.message == "Error 0xffffffff") codecRetryUseCase else codecRecovery

    /**
     * A cause that is an insufficient-resource CodecException goes to InsufficientMemoryRecovery;
     * every other cause, including null, goes to CodecFallbackRecovery.
     */
    private fun getVideoRecovery(videoDecodingError: androidx.media3.exoplayer.video.MediaCodecVideoDecoderException) =
        if (videoDecodingError.cause.isCodecErrorCode()) {
            audioRouteRecovery
        } else {
            fallbackUseCase
        }

    /**
     * Delegates to the registrar, which owns the lifecycle of the registered use cases.
     */
    fun resetRecovery() {
        errorRecoveryUseCaseRegistrar.releaseAll()
    }

    fun reportStreamInfo(streamInfo: StreamInfo?) {
        errorRecoveryUseCaseRegistrar.propagateNewStream(streamInfo)
    }

    /**
     * False for null or any non-CodecException; from API 23 (M) the error code is compared, below
     * it only the message string.
     */
    private fun Throwable?.isCodecErrorCode(): Boolean {
        return this is MediaCodec.CodecException && if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errorCode == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE
        } else {
            message == "Error 0xfffffff4"
        }
    }

    private fun MediaCodec.CryptoException.isCryptoErrorCode(): Boolean {
        return this.errorCode == MediaCodec.CryptoException.ERROR_NO_KEY
    }

    /**
     * An audio MIME type with audio fallback on picks AudioCodecFallbackRecovery, a video MIME
     * type with video fallback on picks CodecFallbackRecovery. For example a video decoder failure
     * with video fallback off ends up in RetryRecovery.
     */
    private fun evaluateRendererError(throwable: MediaCodecRenderer.DecoderInitializationException, errorState: PlayerEvent.ErrorEvent): ErrorRecoveryEvaluation {
        val useCase = when {
            MimeTypes.isAudio(throwable.mimeType) && FeatureConfigProvider.isAudioTrackFallbackEnabled() -> rendererRecovery
            MimeTypes.isVideo(throwable.mimeType) && FeatureConfigProvider.getVideoFallbackConfig().isVideoCodecFallbackEnabled -> fallbackUseCase
            else -> null
        }
        if (useCase != null) return attemptRecovery(errorState, useCase, true)
        // This fallback is always enabled, unlike the ExoTimeout branch that uses the same use
        // case under the remote retry flag.
        return attemptRecovery(errorState, restartUseCase, true)
    }

    /**
     * Returns null when no check claims the error, which lets evaluateRecovery move on to
     * VideoStartFallbackRecovery. Checks run in order, and each earlier one returns only when its
     * evaluation passes hasCause().
     */
    private fun evaluateAudioRouteChange(errorState: PlayerEvent.ErrorEvent): ErrorRecoveryEvaluation? {
        errorState.exception.cause.let { throwable ->
            if (throwable is androidx.media3.exoplayer.drm.DrmSession.DrmSessionException || throwable is MediaCodec.CryptoException) {
                // An evaluation failing hasCause() does not stop the chain; the crypto check runs
                // next.
                evaluateDrmError(errorState).takeIf { it.hasCause() }?.let { return it }
            }
            if (isCryptoError(errorState)) {
                attemptRecovery(errorState, playbackRecovery, true)
                    .takeIf { it.hasCause() }?.let { return it }
            }
            // Error code 20007 uses DelayedRecovery here, the same use case as the ParserException
            // branch, under the same manifest retry flag.
            if (errorState.errorCode == 20007 && FeatureConfigProvider.isManifestParsingRetryEnabled()) {
                attemptRecovery(errorState, fallbackRecovery, true).takeIf { it.hasCause() }?.let { return it }
            }
            // Unlike the checks above, AudioRouteChangeRecovery receives the full exception rather
            // than its cause.
            return decoderRecovery.evaluateRecovery(errorState.exception, errorState).let { recoveryResult ->
                PlayerLogger.debug("evaluateRecovery(): audioRouteChangeFailureRecoveryResult: isHandled ${recoveryResult.isHandled}")
                return@let if (recoveryResult.isHandled) {
                    ErrorRecoveryEvaluation(
                        errorEvent = errorState.copy(
                            isHandled = true,
                            shouldBeReported = recoveryResult.shouldBeReported
                        ),
                        errorRecovery = decoderRecovery
                    )
                } else null
            }
        }
    }

    private fun evaluateDrmError(errorState: PlayerEvent.ErrorEvent): ErrorRecoveryEvaluation {
        // The fallback flag is looked up per error code, so DRM security level fallback can be
        // enabled for some codes and not others.
        return if (FeatureConfigProvider.isDrmSecurityLevelFallbackEnabled(errorState.errorCode)) {
            attemptRecovery(errorState, streamRecovery, true)
        } else {
            ErrorRecoveryEvaluation(errorState, null)
        }
    }

    /**
     * Shared by the CodecCauseException branch; the flag decides between codec fallback and
     * RetryRecovery.
     */
    private fun evaluateAudioSinkError(errorState: PlayerEvent.ErrorEvent): ErrorRecoveryEvaluation {
        return if (FeatureConfigProvider.isAudioTrackFallbackEnabled()) {
            attemptRecovery(errorState, rendererRecovery, true)
        } else {
            attemptRecovery(errorState, restartUseCase, remoteConfigManager.currentConfigs.isRetryEnabled())
        }
    }

    private fun isCryptoError(errorState: PlayerEvent.ErrorEvent): Boolean {
        // && binds tighter than ||, so code 40011 alone is enough, while the DRM system error code
        // also needs a CryptoException cause.
        return errorState.errorCode == 40011 ||
            (errorState.exception as? PlaybackException)?.errorCode == PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR &&
            errorState.exception.cause is MediaCodec.CryptoException
    }

    /**
     * Central gate for every flagged use case: a disabled flag returns the event unchanged with no
     * recovery, otherwise the use case's result is copied onto the event.
     */
    private fun attemptRecovery(
        errorState: PlayerEvent.ErrorEvent,
        errorRecoveryUseCase: ErrorRecovery,
        isRetryEnabled: Boolean
    ): ErrorRecoveryEvaluation {
        if (!isRetryEnabled) {
            return ErrorRecoveryEvaluation(errorState, null)
        }

        // Use cases see the cause when there is one, otherwise the exception itself.
        val error = errorState.exception.cause ?: errorState.exception
        PlayerLogger.debug("Recoverable error: $error, evaluating recovery...")
        val evaluationResult: ErrorRecoveryResult = errorRecoveryUseCase.evaluateRecovery(error, errorState)

        // The recovery is attached only when the use case handled the error, so a null
        // errorRecovery means nothing took it.
        return ErrorRecoveryEvaluation(
            errorEvent = errorState.copy(
                isHandled = evaluationResult.isHandled,
                shouldBeReported = evaluationResult.shouldBeReported
            ),
            errorRecovery = errorRecoveryUseCase.takeIf { evaluationResult.isHandled }
        )
    }

    companion object

    /**
     * errorRecovery stays null when no use case claimed the error or its flag was off.
     */
    data class ErrorRecoveryEvaluation(
        val errorEvent: PlayerEvent.ErrorEvent,
        val errorRecovery: ErrorRecovery? = null
    )
}
