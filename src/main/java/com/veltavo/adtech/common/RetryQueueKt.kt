package com.veltavo.adtech.common

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

/**
 * Extension for [Single] operation that will be submitted into [retryQueue]
 */
fun <T> Single<T>.applyRetryQueue(retryQueue: JobQueue<T>) = retryQueue.submit(this)

/**
 * <p>
 * Will retry jobs according to `jobRetryPolicy` (if the [Single] fails with a retriable error).
 * <p>
 * Will catch all errors from job queue (already after [Single] retry) and check with [queueRetryPredicate].
 * If job queue should be retried (by `queueRetryPredicate`), then job queue will be restarted if
 * [restart] [Flowable] emits a signal (can be called as many times as possible).
 * If not, the error is logged and the job is dropped, so [concatMap] continues with the next job.
 */
fun <T> Observable<Single<T>>.retryWithPolicy(
    restart: Flowable<*>,
    jobRetryPolicy: RetryPolicy,
    queueRetryPredicate: (Throwable) -> Boolean
) = concatMap { job ->
    job
        .retryWithPolicy(jobRetryPolicy)
        .retryWhen { errors ->
            errors.flatMap { error ->
                if (!queueRetryPredicate(error)) {
                    // Propagate non-retriable error to be handled by concatMap
                    throw error
                }

                // Log retriable error and retry once the restart signal is emitted
                Timber.v("Retry queue awaiting restart signal after received retriable error $error")
                // Only the first restart emission is used per error, because each emission
                // resubscribes the job and a continuing restart stream would rerun it on every
                // later signal. Until restart emits, concatMap holds all following jobs behind
                // this one.
                restart
                    .take(1)
                    .doOnNext { Timber.v("Retry queue restart signal received, retrying") }
            }
        }
        .toObservable()
        .doOnError { Timber.e("Retry queue encountered non-retriable error, dropping job. $it") }
        .onErrorResumeNext(Observable.empty()) // Drop errored job and continue processing queue
}
