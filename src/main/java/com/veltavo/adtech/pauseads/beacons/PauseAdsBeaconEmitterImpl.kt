/*
 * Sends pause-ad beacons as HTTP GET requests through a Retrofit service built from the shared
 * client. Each call returns Acknowledged or Rejected carrying the HTTP status code.
 */
package com.veltavo.adtech.pauseads.beacons

import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.pauseads.domain.PauseAdBeacon
import com.veltavo.adtech.pauseads.domain.interactor.BeaconSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

class PauseAdsBeaconEmitterImpl(
    apiFactory: NetworkClient
) : BeaconSender {

    private val emitter = apiFactory.retrofit.create(BeaconEmitter::class.java)

    override suspend fun sendBeacon(beacon: PauseAdBeacon): BeaconSender.SendResult {
        // The request runs on the IO dispatcher, and any network exception reaches the caller.
        return withContext(Dispatchers.IO) {
            val url = beacon.url.value
            val response = emitter.sendBeacon(url)

            // isSuccessful covers codes 200–299, so 204 gives Acknowledged(204) and 404 gives
            // Rejected(404).
            if (response.isSuccessful) {
                BeaconSender.SendResult.Acknowledged(response.code())
            } else {
                BeaconSender.SendResult.Rejected(response.code())
            }
        }
    }

    interface BeaconEmitter {
        @GET
        suspend fun sendBeacon(@Url url: String): Response<ResponseBody>
    }
}
