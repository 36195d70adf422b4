/*
 * Declares the source of connectivity state changes as an RxJava Observable.
 */
package com.veltavo.adtech.common.network

import io.reactivex.Observable

/**
 * Source of the device's connection state; the latest state is replayed to new subscribers.
 */
interface NetworkConnectionStateProvider {
    fun connectionStream(): Observable<NetworkConnectionState>
}
