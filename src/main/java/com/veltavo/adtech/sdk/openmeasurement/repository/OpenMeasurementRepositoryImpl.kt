/*
 * Loads OMID JavaScript text over HTTP using Retrofit. The request runs on the provider's IO
 * scheduler, and the response body is read into a String.
 */
package com.veltavo.adtech.sdk.openmeasurement.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.NetworkClient
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal class OpenMeasurementRepositoryImpl(
    apiFactory: NetworkClient,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.default()
) : OpenMeasurementRepository {

    /**
     * The API is created once from the shared Retrofit instance.
     */
    private val api: OpenMeasurementApi = apiFactory.retrofit.create(OpenMeasurementApi::class.java)

    override fun getOmidJs(url: String): Single<String> {
        return api.getOmidJs(url)
            .subscribeOn(schedulerProvider.io())
            .map { it.body()?.string() }
    }

    interface OpenMeasurementApi {
        @GET
        fun getOmidJs(@Url url: String): Single<Response<ResponseBody>>
    }

}
