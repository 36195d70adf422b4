package com.veltavo.player.errors.recovery

import android.os.Handler
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ErrorRetryInfo
import com.veltavo.player.common.models.ErrorRetryType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

/**
 * A base implementation for Error Recovery attempts.
 */
internal abstract class BaseErrorRecovery(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    protected val handler: Handler,
    private val errorRecoveryAttributes: ErrorRecoveryAttributes = ErrorRecoveryAttributes(),
    private val playerStateManager: PlayerStateManager,
    eventConsumer: PlayerEventObservables
) : ErrorRecovery {

    private val disposables = CompositeDisposable()
    protected var lastError: Throwable = Exception()
        private set
    protected var retryCount: Int = 0
    private var currentStream: StreamInfo? = null
    protected var recoveryReport: String = ""
        private set

    /**
     * Subscribed before registering, so the registrar only gets an instance that already listens
     * for stops.
     */
    init {
        // After a delay, check if player has reached a stopped state for a specified amount of time.
        // If the player didn't fail during this amount of time, then the retry is a success.
        eventConsumer.playbackStateEventsObservable
            .filter { it is PlayerEvent.PlayerStoppedEvent }
            .subscribe { scheduleRecoveryCheck() }
            .addTo(disposables)

        registerRecovery()
    }

    override fun initWithNewStream(streamInfo: StreamInfo?) {
        retryCount = 0
        currentStream = streamInfo
    }

    override fun evaluateRecovery(
        cause: Throwable,
        errorState: PlayerEvent.ErrorEvent
    ): ErrorRecoveryResult {
        lastError = cause
        // simple implementation will report everything over the retry limit.
        return when {
            // Below the limit the error is treated as handled and not reported; the count only
            // rises in retryPlayback.
            retryCount < errorRecoveryAttributes.maxRetry -> ErrorRecoveryResult()
            else -> {
                PlayerLogger.debug("evaluateRecovery() - Max retry limit reached.")
                // Bumped even when giving up, so retryCount - 1 reaches maxRetry and the settle
                // check reports no success.
                retryCount++
                ErrorRecoveryResult(isHandled = false, shouldBeReported = true)
            }
        }
    }

    override fun retryPlayback() {
        PlayerLogger.debug("Recoverable playback error happened, re-preparing the player to recover...")
        exoPlayerWrapper.prepareExoPlayer()
        // Counted after preparing; with maxRetry 5, counts 1 to 5 pass isRetryWithinLimit.
        retryCount++
    }

    /**
     * Emits an [PlayerEvent.ErrorEvent] describing the successful recovery.
     */
    private fun emitSuccessfulRecoveryReport() {
        // Reflects the count at check time, for example 2 after two re-prepares.
        recoveryReport = "Successful recovery after $retryCount attempts"
        PlayerLogger.debug("emitSuccessfulRecoveryReport(): $recoveryReport")
        // A null report from the subclass means no event is emitted, though state is still reset
        // afterwards.
        buildSuccessReport()?.run {
            PlayerEvent.ErrorEvent(
                errorCode = errorType.errorCode,
                exception = exception,
                stackTrace = (exception.cause ?: exception).stackTraceToString(),
                shouldBeReported = shouldBeReported,
                isHandled = isHandled,
                streamInfo = currentStream,
                retryInfo = ErrorRetryInfo(retryCount, ErrorRetryType.INTERNAL_RETRY)
            )
        }?.let(playerStateManager::onPlaybackStateChanged)
    }

    abstract fun buildSuccessReport(): SuccessfulErrorRecoveryReport?

    private fun isRetryWithinLimit(): Boolean {
        // Zero retries gives -1, so a stop with no retry never counts as recovery; the range is 0
        // to maxRetry - 1.
        return (retryCount - 1) in 0 until errorRecoveryAttributes.maxRetry
    }

    /**
     * Evaluate, after a set amount of delay if the occurred failure was successfully handled and
     * the player is playing without additional errors.
     */
    private fun scheduleRecoveryCheck() {
        // Drops any pending check, so repeated stops only keep the latest delay, 5000 ms by
        // default.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(::runRecoveryCheck, errorRecoveryAttributes.recoverySettleDelay)
    }

    /**
     * Reports a successful recovery if the retry stayed within the limit, then resets the state.
     */
    private fun runRecoveryCheck() {
        // retry within limits, then recovery was success
        if (isRetryWithinLimit()) {
            emitSuccessfulRecoveryReport()
        }
        // Resets the count and stream whether or not success was reported.
        initWithNewStream(null)
    }

    override fun release() {
        disposables.dispose()
        // Cancels a pending check so no report arrives after release.
        handler.removeCallbacksAndMessages(null)
    }

    private fun registerRecovery() {
        errorRecoveryUseCaseRegistrar.register(this)
    }
}
