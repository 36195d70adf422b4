/*
 * Submits ticket stub beacons as GET requests to each beacon's URL, using a Retrofit service
 * created from the given NetworkClient.
 */
package com.veltavo.adtech.ticketstub.beacons

import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.ticketstub.domain.TicketStubBeacon
import com.veltavo.adtech.ticketstub.domain.interactor.BeaconSubmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal class TicketStubBeaconEmitterImpl(apiFactory: NetworkClient) : BeaconSubmitter {

    private val emitter = apiFactory.retrofit.create(BeaconEmitter::class.java)

    /**
     * Runs on Dispatchers.IO, and the result depends only on the HTTP status. For example, 204
     * gives Acknowledged(204) and 404 gives Rejected(404). Network exceptions are not caught and
     * propagate to the caller.
     */
    override suspend fun submitBeacon(beacon: TicketStubBeacon): BeaconSubmitter.SubmitResult = withContext(Dispatchers.IO) {
        val response = emitter.sendBeacon(beacon.request().url())
        return@withContext if (response.isSuccessful)
            BeaconSubmitter.SubmitResult.Acknowledged(response.code())
        else BeaconSubmitter.SubmitResult.Rejected(response.code())
    }

    interface BeaconEmitter {
        @GET
        suspend fun sendBeacon(@Url url: String): Response<ResponseBody>
    }

}
