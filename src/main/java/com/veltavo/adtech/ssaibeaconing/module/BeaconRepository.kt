/*
 * Defines the beacon transport contract, where sendBeacon emits one BeaconResult: either an HTTP
 * response with its own success flag or a client-side throwable.
 */
package com.veltavo.adtech.ssaibeaconing.module

import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import io.reactivex.Single

/**
 * Transport layer for Beaconing
 */
interface BeaconRepository {

    fun sendBeacon(beacon: Beacon): Single<BeaconResult>

    sealed class BeaconResult {

        abstract val isSucceeded: Boolean

        data class HttpResponse(
            private val succeeded: Boolean,
            val responseCode: Int,
            val responseBody: String?
        ) : BeaconResult() {

            override val isSucceeded: Boolean
                get() = succeeded
        }

        data class ClientError(
            val throwable: Throwable
        ) : BeaconResult() {

            /**
             * Never reassigned in this class, so a ClientError always reports isSucceeded as
             * false.
             */
            private var succeeded: Boolean = false

            override val isSucceeded: Boolean
                get() = succeeded
        }
    }
}
