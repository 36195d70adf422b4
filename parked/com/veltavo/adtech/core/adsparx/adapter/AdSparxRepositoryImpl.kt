/*
 * Fetches live ad metadata from a given URL and maps the vendor response into domain metadata for
 * an ad position. The Retrofit interface is created once per repository from the factory's
 * Retrofit instance. Each fetch logs the URL, issues the GET, passes the I/O scheduler to q and
 * hands a LiveResponseMapper to i.
 */
package com.veltavo.adtech.core.adsparx.adapter

import adcore.AdPosition
import adcore.AdUrl
import adcore.SchedulerProvider
import admodel.AdMetadata
import adsparx.AdSparxRepository
import com.veltavo.adtech.core.adsparx.adapter.vendormodels.DeserializedLiveResponse
import io.reactivex.y_2
import livemapping.LiveResponseMapper
import logging.Logger
import network.ApiFactory
import retrofit2.http.GET
import retrofit2.http.Url
import vendormapping.VendorToDomainExt

/**
 * A provider other than SchedulerProvider.Default can be passed in, changing the scheduler each
 * request is given.
 */
class AdSparxRepositoryImpl(
    apiFactory: ApiFactory,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.Default
) : AdSparxRepository {
    /**
     * Built once at construction, so every fetch reuses the same Retrofit proxy.
     */
    private val api: AdSparxApi =
        apiFactory.retrofit.create(AdSparxApi::class.java)

    override fun fetchLiveAdMetadata(url: AdUrl, position: AdPosition): y_2<List<AdMetadata>> {
        // A new mapper helper is made per call and used only by this request's LiveResponseMapper.
        val mapper = VendorToDomainExt()
        Logger.d("Request: ${url.value}")
        return api.requestLiveAdMetadata(url.value)
            .q(schedulerProvider.ioScheduler())
            .i(LiveResponseMapper(mapper, position))
    }

    interface AdSparxApi {
        @GET
        fun requestLiveAdMetadata(@Url url: String): y_2<DeserializedLiveResponse>
    }
}
