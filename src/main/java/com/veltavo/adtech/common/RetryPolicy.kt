package com.veltavo.adtech.common

import io.reactivex.Flowable

/**
 * Defines a retry policy that re-attempts an action any amount of times with an action in between.
 */
interface RetryPolicy {
    /**
     * The amount of attempts that should be made after the first one.
     * To try an action up to three times, then the attempt count should be three.
     */
    val attemptCount: Int

    /**
     * A [Flowable] which emits a value whenever the next attempt is expected to be executed.
     * @param retryAttempt The current retry attempt count. This value can be used to change this emission delay based on the current retry attempt.
     */
    fun createRestartSignal(retryAttempt: Int): Flowable<*>

    /**
     * Gets whether the given [error] is retriable.
     * @param error The error thrown that may be retriable.
     * @return True if the error is retriable, otherwise false.
     */
    fun isRetriable(error: Throwable): Boolean
}
