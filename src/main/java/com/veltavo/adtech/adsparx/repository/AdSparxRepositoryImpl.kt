/*
 * Fetches live out-of-band AdSparx ad metadata for a beacon URL through a Retrofit interface built
 * from the given network client. The result is an RxJava Single whose request is scheduled on the
 * IO scheduler.
 */
package com.veltavo.adtech.adsparx.repository

import com.veltavo.adtech.adsparx.AdSparxOutOfBandApi
import com.veltavo.adtech.adsparx.models.AdSparxLiveOutOfBandResponse
import com.veltavo.adtech.common.BeaconUrl
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.NetworkClient
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url
import timber.log.Timber

/**
 * Live AdSparx api behaviour.
 */
internal class AdSparxRepositoryImpl constructor(
    apiFactory: NetworkClient,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create()
): AdSparxOutOfBandApi {

    /**
     * Created on first use, so the client's Retrofit instance is first read when the first fetch
     * happens.
     */
    private val api: AdSparxApi by lazy {
        apiFactory.retrofit.create(AdSparxApi::class.java)
    }

    override fun fetchLiveOutOfBand(url: BeaconUrl): Single<AdSparxLiveOutOfBandResponse> {
        Timber.d("Request out-of-band AdSparx metadata for ${url.value}")
        return api.requestLiveAdMetadata(url.value)
            .subscribeOn(schedulerProvider.io())
    }

    interface AdSparxApi {
        @GET
        fun requestLiveAdMetadata(@Url url: String): Single<AdSparxLiveOutOfBandResponse>
    }
}
