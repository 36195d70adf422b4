/*
 * Retries a failed Single as a RetryPolicy allows, rethrowing rejected or exhausted errors.
 */
package com.veltavo.adtech.common

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

fun <T> Single<T>.retryWithPolicy(policy: RetryPolicy): Single<T> = retryWhen { errors ->
    errors.zipWith(
        Flowable.range(0, policy.attemptCount + 1),
        BiFunction { error: Throwable, retryAttempt: Int ->
            if (!policy.isRetriable(error) || retryAttempt == policy.attemptCount) throw error
            retryAttempt
        }
    ).flatMap(policy::createRestartSignal)
}
