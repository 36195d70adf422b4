package com.veltavo.player.drm

import androidx.media3.common.C
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.FallbackOptions
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.FallbackSelection
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy.LoadErrorInfo
import com.veltavo.player.utils.log.PlayerLogger
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

/**
 * Specifies how to handle DRM license loading errors. If the error is recoverable, the load is
 * retried according to an exponential-backoff strategy.
 */
class DrmLoadErrorPolicy : LoadErrorHandlingPolicy {
    /**
     * Maximum number of retries before we let the error propagate.
     */
    override fun getMinimumLoadableRetryCount(dataType: Int): Int = 3


    /**
     * Logs that a license loading task has completed.
     *
     * @param loadTaskId - The id of the license loading task.
     */
    override fun onLoadTaskConcluded(loadTaskId: Long) {
        // Logs only; this policy keeps no per-task state to clear.
        PlayerLogger.debug("DRM license loading task $loadTaskId is complete.")
    }

    /**
     * Gets a delay in milliseconds for the next load retry, or [C.TIME_UNSET] if the error is
     * not recoverable.
     *
     * @param loadErrorInfo - A [LoadErrorInfo] instance holding a DRM licence loading request
     *              and the corresponding load error.
     * @return - How many milliseconds to delay before the next load attempt.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorInfo): Long {
        PlayerLogger.debug("Getting DRM license load retry delay...")
        // Exceptions that are not retryable return TIME_UNSET, which ends the retries and lets the
        // error propagate.
        return if (isRetryable(loadErrorInfo.exception)) {
            // The delay grows with the number of errors seen so far for this load.
            getRetryDelayForErrorCount(loadErrorInfo.errorCount)
        } else {
            C.TIME_UNSET
        }
    }

    /**
     * If this method returns non-null that selection will be used for performing the next load
     * attempt rather than the retrying the request.
     *
     * @param fallbackOptions - The possible fallback options.
     *
     * @param loadErrorInfo - A [LoadErrorInfo] instance holding a DRM licence loading request
     *              and the corresponding load error
     *
     * @return - Null as a fallback won't be attempted.
     */
    override fun getFallbackSelectionFor(
        fallbackOptions: FallbackOptions,
        loadErrorInfo: LoadErrorInfo
    ): FallbackSelection? = null

    /**
     * Returns an appropriate delay in milliseconds for the retry, up to a maximum of 8,000ms.
     */
    private fun getRetryDelayForErrorCount(errorCount: Int): Long = min(
        TimeUnit.MILLISECONDS.convert(2f.pow(errorCount).toLong(), TimeUnit.SECONDS),
        8000
    )

    /**
     * Specifies whether the load is recoverable for the given exception and returns true if it is
     * retryable, false otherwise.
     */
    private fun isRetryable(throwable: Throwable?): Boolean = when (throwable) {
        is DrmStatusException -> isRetryableStatus(throwable.errorCode)
        is DrmNetworkException -> true
        else -> false
    }

    /**
     * Returns true if the given HTTP response status code indicates that the request should be
     * retried.
     */
    private fun isRetryableStatus(status: Int): Boolean = (status == 503 || status == 504)
}
