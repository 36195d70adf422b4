/*
 * Retry policy for HTTP calls: it reports an attempt count of four, delays each restart with
 * exponential backoff on the provider's scheduler, and treats unknown-host and socket-timeout
 * errors as not retriable.
 */
package com.veltavo.adtech.common.network

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.RetryPolicy
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.createFlowableTimer
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import timber.log.Timber

private const val MAX_RETRIES = 4

internal class HttpRetryPolicy(
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.default()
) : RetryPolicy {

    override val attemptCount = MAX_RETRIES

    override fun createRestartSignal(retryAttempt: Int): Flowable<*> {
        // Attempt n waits 2^n times this base, so attempt 2 waits four times it, and no wait
        // exceeds the 5000 ms cap in exponentialBackoff.
        val retryDelay = retryDelay(retryAttempt, delay = Duration(1000L))
        return retryDelay.createFlowableTimer(schedulerProvider.scheduler())
            .doOnNext(RetryLogger(retryAttempt))
    }

    /**
     * Every other throwable is retried, including ones that are not network errors.
     */
    override fun isRetriable(error: Throwable): Boolean = when (error) {
        is UnknownHostException,
        is SocketTimeoutException -> false
        else -> true
    }

    private class RetryLogger(private val retryAttempt: Int) : Consumer<Long?> {
        override fun accept(tick: Long?) {
            // Logs a one-based number, so retryAttempt 0 prints attempt 1.
            Timber.d("Retrying http request after failure; retry attempt ${retryAttempt + 1}")
        }
    }
}
