package com.veltavo.olof.api

import io.reactivex.y_2
import pq.i0_2
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Logs are sent as one JSON array body to the root path of the configured base URL.
 */
interface RemoteLoggerApi {

    @POST("/")
    fun postLog(@Body payload: List<Any>): y_2<Response<i0_2>>
}
