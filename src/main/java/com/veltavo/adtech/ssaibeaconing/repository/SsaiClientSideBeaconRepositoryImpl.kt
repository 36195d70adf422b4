/*
 * Sends client-side SSAI tracking beacons as Retrofit GET requests and reports each outcome as a
 * BeaconResult on a Single, running the request on the io scheduler from SchedulerProvider.
 */
package com.veltavo.adtech.ssaibeaconing.repository

import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.ssaibeaconing.domain.Beacon
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository
import com.veltavo.adtech.ssaibeaconing.module.BeaconRepository.BeaconResult
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * This class works for client side ssai ad tracking.
 *
 * @param apiFactory A NetworkClient instance for API calls.
 */
class SsaiClientSideBeaconRepositoryImpl(
    apiFactory: NetworkClient,

    private val schedulerProvider: SchedulerProvider = SchedulerProvider.default()
) : BeaconRepository {

    private val beaconApi = apiFactory.retrofit.create(ClientSideBeaconApi::class.java)

    /**
     * Non-2xx replies arrive as a Response rather than an error, so they become HttpResponse with
     * succeeded false. Only exceptions, including one thrown while reading the body, reach
     * onErrorReturn as ClientError. The cast widens the Single's type so that ClientError can be
     * returned.
     */
    override fun sendBeacon(beacon: Beacon): Single<BeaconResult> =
        beaconApi.sendBeacon(beacon.url.value)
            .subscribeOn(schedulerProvider.io())
            .map { res: Response<ResponseBody> ->
                BeaconResult.HttpResponse(
                    succeeded = res.isSuccessful,
                    responseCode = res.code(),
                    responseBody = res.body()?.string()
                )
            }
            .cast(BeaconResult::class.java)
            .onErrorReturn { BeaconResult.ClientError(it) }

    interface ClientSideBeaconApi {
        @GET
        fun sendBeacon(@Url url: String): Single<Response<ResponseBody>>
    }
}
