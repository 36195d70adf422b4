/*
 * A Retrofit interface: a full URL given through @Url replaces the base URL, and the body is sent
 * as given.
 */
package com.veltavo.mux.network

import io.reactivex.Single
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/** Mux's collector: a beacon is POSTed to the full URL built for it. */
interface APIService {
    @POST
    fun post(@Url url: String, @Body body: RequestBody): Single<ResponseBody>
}
