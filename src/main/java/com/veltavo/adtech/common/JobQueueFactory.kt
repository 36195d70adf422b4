/*
 * Wires a job stream into the shared retry operator to build a job queue.
 */
package com.veltavo.adtech.common

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Builds the output stream of a [JobQueue]: the jobs run one after another, each retried by the
 * job retry policy, then held until [restart] signals when [queueRetryPredicate] accepts its error.
 */
object JobQueueFactory {
    /**
     * Only reorders arguments for retryWithPolicy, which holds all the retry and restart
     * behaviour.
     */
    fun <T> create(
        jobs: Observable<Single<T>>,
        restart: Flowable<*>,
        jobRetryPolicy: RetryPolicy,
        queueRetryPredicate: (Throwable) -> Boolean
    ): Observable<T> = jobs.retryWithPolicy(restart, jobRetryPolicy, queueRetryPredicate)
}
