/*
 * Wraps a pipeline built by JobQueueFactory from a PublishSubject of submitted Single jobs,
 * exposing the resulting stream as output.
 */
package com.veltavo.adtech.common

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

open class JobQueue<T>(
    restart: Flowable<*>,
    jobRetryPolicy: RetryPolicy,
    queueRetryPredicate: (Throwable) -> Boolean
) {

    private val jobSubject = PublishSubject.create<Single<T>>()

    val output: Observable<T> = JobQueueFactory.create(
        jobSubject,
        restart,
        jobRetryPolicy,
        queueRetryPredicate
    )

    /**
     * A PublishSubject hands the job only to observers subscribed at that moment.
     */
    fun submit(job: Single<T>) {
        jobSubject.onNext(job)
    }
}
