/*
 * Builds a job queue that restarts when the network comes back. Connection states are filtered to
 * connected-with-internet, mapped to a zero tick, and used as the queue's restart signal.
 */
package com.veltavo.adtech.common.network

import com.veltavo.adtech.common.JobQueue
import com.veltavo.adtech.common.RetryPolicy
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import java.io.IOException
import retrofit2.Response

fun <T: Any> retryWhenOnline(
        networkStatusObservable: Observable<NetworkConnectionState>,
        jobRetryPolicy: RetryPolicy
): JobQueue<Response<T>> {
    // DROP discards ticks that arrive while the queue cannot take them.
    val retryFlowable = connectionChanges(networkStatusObservable).toFlowable(BackpressureStrategy.DROP)
    return JobQueue(
            restart = retryFlowable,
            jobRetryPolicy = jobRetryPolicy,
            queueRetryPredicate = { error -> error is IOException }
    )
}

fun connectionChanges(networkConnectionState: Observable<NetworkConnectionState>): Observable<Long> {
    return networkConnectionState
            .filter(ConnectedStatePredicate)
            .map(ZeroDelayProvider)
}
