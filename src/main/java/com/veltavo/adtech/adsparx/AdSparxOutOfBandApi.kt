/*
 * Declares the fetch of a live AdSparx stream's out-of-band ad breaks from a beacon URL, delivered
 * once as an RxJava Single.
 */
package com.veltavo.adtech.adsparx

import com.veltavo.adtech.adsparx.models.AdSparxLiveOutOfBandResponse
import com.veltavo.adtech.common.BeaconUrl
import io.reactivex.Single

/**
 * Fetches the ad breaks of a live AdSparx stream that its manifest announces out of band (by URL).
 */
interface AdSparxOutOfBandApi {
    fun fetchLiveOutOfBand(url: BeaconUrl): Single<AdSparxLiveOutOfBandResponse>
}
