/*
 * Fires a pause-ad beacon as a GET to the beacon's URL and reports the outcome as a Boolean.
 */
package com.veltavo.adtech.pauseads.beaconrepository

import beacon.PauseAdBeacon
import io.reactivex.Single
import network.ApiFactory
import pauseads.PauseAdBeaconRepository
import pq.i0_2
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import scheduler.SchedulerProvider

class PauseAdBeaconRepositoryImpl(
    apiFactory: ApiFactory,
    private val schedulerProvider: SchedulerProvider
) : PauseAdBeaconRepository {
    /**
     * The Retrofit proxy is created once for each repository instance.
     */
    private val api = apiFactory.retrofit.create(Api::class.java)

    /**
     * A 2xx status maps to true and any other status to false; any error, such as a network
     * failure, also becomes false, so this Single never emits an error to callers.
     */
    override fun sendBeacon(beacon: PauseAdBeacon) =
        api.sendBeacon(beacon.url().url)
            .subscribeOn(schedulerProvider.io())
            .map { it.isSuccessful }
            .onErrorReturnItem(false)

    interface Api {
        @GET
        fun sendBeacon(@Url url: String): Single<Response<i0_2>>
    }
}
