/*
 * setHeaders changes only the interceptor's shared map, so the new headers apply to the requests
 * the interceptor handles after the change.
 */
package com.veltavo.mux.network

import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.util.Hashtable

/** Sends beacons through the service, with the headers the SDK gives set on the interceptor. */
class ApiRepository(
    private val headerInterceptor: HeaderInterceptor,
    private val apiService: APIService
) {
    /** Replaces the stored headers; null clears them. */
    fun setHeaders(headers: Hashtable<String, String>?) {
        // The map is cleared first, so headers from an earlier call are gone when the new set
        // lacks them.
        headerInterceptor.headers.clear()
        headers?.let { headerInterceptor.headers.putAll(it) }
    }

    fun post(url: String, body: RequestBody): Single<ResponseBody> = apiService.post(url, body)
}
