/*
 * Implements PingSender with Retrofit and RxJava: each request's url() is fetched on the io
 * scheduler, and the deserialized body is mapped to a PingUpdate, which PingModule turns into
 * events.
 */
package com.veltavo.adtech.verizon.ping.repository

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.timeline.buildTimeline
import com.veltavo.adtech.gps.toAdBreak
import com.veltavo.adtech.verizon.ping.domain.PingUpdate
import com.veltavo.adtech.verizon.ping.module.PingModule
import com.veltavo.adtech.verizon.ping.module.PingSender
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Sends the pings as GET requests to the URL of each request and reads the answer: an error, a
 * forecast (with ad breaks) or a schedule. A next time of zero or less means none.
 */
class PingRepositoryImpl(
    apiFactory: NetworkClient,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) : PingSender {

    private val api: PingApi = apiFactory.retrofit.create(PingApi::class.java)

    /**
     * Any transport or HTTP error surfaces as an error of this Single, which PingModule answers
     * with the retry.
     */
    override fun sendPing(event: PingModule.PingEvent.Request): Single<PingUpdate> =
        api.ping(event.url())
            .subscribeOn(schedulerProvider.io())
            .map { it.toUpdate() }

    /**
     * The retry is the same request sent again, with the same URL.
     */
    override fun sendPingRetry(event: PingModule.PingEvent.Request): Single<PingUpdate> = sendPing(event)

    private fun DeserializedPingResponse.toUpdate(): PingUpdate {
        // e.g. nextTime 12 000 gives MediaPosition(12 000), while 0 or -5 gives NO_TIME.
        val next = if (nextTime > 0) MediaPosition(nextTime) else PingModule.NO_TIME
        val breaks = ads?.breaks
        // An error wins over breaks, and any breaks list, even an empty one, makes a forecast
        // whose timeline is built from the mapped breaks in their order.
        return when {
            error != null -> PingUpdate.PingError(error)
            breaks != null -> breaks.mapIndexed { index, adBreak -> adBreak.toAdBreak(index) }
                .let { PingUpdate.PingForecast(next, buildTimeline(it), it) }
            else -> PingUpdate.PingSchedule(next)
        }
    }

    interface PingApi {
        @GET
        fun ping(@Url url: String): Single<DeserializedPingResponse>
    }
}
