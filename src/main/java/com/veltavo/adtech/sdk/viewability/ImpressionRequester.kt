/*
 * Contract for requesting one impression URL and emitting whether it succeeded.
 */
package com.veltavo.adtech.sdk.viewability

import io.reactivex.Single

interface ImpressionRequester {
    fun sendImpressionRequest(url: String): Single<Boolean>
}
