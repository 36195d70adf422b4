/*
 * Fetches a script from a caller-given URL through the shared Retrofit instance and returns the
 * response body as text.
 */
package com.veltavo.adtech.openmeasurement.adapter

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import network.ApiFactory
import openmeasurement.OpenMeasurementRepository
import pq.i0_2
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

class OpenMeasurementRepositoryImpl(
    apiFactory: ApiFactory
) : OpenMeasurementRepository {

    private val openMeasurementApi = apiFactory.retrofit.create(OpenMeasurementApi::class.java)

    /**
     * The request is subscribed on the io scheduler, so the body is also read as a string there,
     * off the caller's thread.
     */
    override fun getOmidJs(url: String) =
        openMeasurementApi.getOmidJs(url)
            .subscribeOn(Schedulers.io())
            .map { it.body()?.string() }

    interface OpenMeasurementApi {
        @GET
        fun getOmidJs(@Url url: String): Single<Response<i0_2>>
    }
}
