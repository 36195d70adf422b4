/*
 * Retrofit endpoint that POSTs a list of log entries as the body to the root path and returns the
 * raw response.
 */
package com.veltavo.olof.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface RemoteLoggerApi {

    @POST("/")
    fun postLog(@Body payload: List<Any>): Single<Response<ResponseBody>>
}
