/*
 * Fires a client-side ad beacon as an HTTP GET to the URL of the beacon's request and reports
 * whether it worked. The Retrofit interface is built once at construction, each call runs on the
 * IO scheduler, and the result is true only for a 2xx status.
 */
package com.veltavo.adtech.ssaicsb.repository

import api.ApiFactory
import beacon.ClientSideBeacon
import beaconrepository.SsaiClientSideBeaconRepository
import http.ResponsePayload
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import schedulers.SchedulerProvider

class SsaiClientSideBeaconRepositoryImpl(
    apiFactory: ApiFactory,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.defaultProvider
) : SsaiClientSideBeaconRepository {
    private val clientSideBeaconApi: ClientSideBeaconApi = apiFactory.retrofit.create(ClientSideBeaconApi::class.java)

    override fun sendBeacon(beacon: ClientSideBeacon): Single<Boolean> {
        return clientSideBeaconApi.sendBeacon(beacon.request().url)
            .subscribeOn(schedulerProvider.io())
            .map { it.isSuccessful }
            .onErrorReturnItem(false)
    }

    interface ClientSideBeaconApi {
        @GET
        fun sendBeacon(@Url url: String): Single<Response<ResponsePayload>>
    }
}
