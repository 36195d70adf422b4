/*
 * Sends tracking beacons as plain HTTP GET requests through a Retrofit service built from the
 * shared NetworkClient. The request is subscribed on the io scheduler, and the result is whether
 * the HTTP status was successful. Transport errors still reach the caller as Single errors rather
 * than as false.
 */
package com.veltavo.adtech.freewheel.videoview.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.freewheel.videoview.domain.Beacon
import com.veltavo.adtech.freewheel.videoview.module.VideoViewRepository
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

class VideoViewRepositoryImpl(
    apiFactory: NetworkClient,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create()
) : VideoViewRepository {

    private val api: VideoViewApi = apiFactory
        .retrofit
        .create(VideoViewApi::class.java)

    override fun sendBeacon(beacon: Beacon): Single<Boolean> {
        return api
            .sendBeacon(beacon.url.value)
            .subscribeOn(schedulerProvider.io())
            .map(Response<*>::isSuccessful)
    }

    interface VideoViewApi {
        @GET
        fun sendBeacon(@Url url: String): Single<Response<ResponseBody>>
    }
}
