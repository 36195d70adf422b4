/*
 * Sends each Gemius hit as a GET to baseUrl followed by the hit's query string. The request goes
 * through a Retrofit service that is created lazily on first use. Failed responses and thrown
 * exceptions are only logged and never rethrown, so sendHit returns normally after a failure.
 */
package com.veltavo.adtech.gemius

import com.veltavo.adtech.common.network.NetworkClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import timber.log.Timber

class GemiusApiAdapterImpl(private val baseUrl: String, apiFactory: NetworkClient) : GemiusApiAdapter {

    /**
     * Nothing touches the Retrofit service until the first hit is sent.
     */
    private val apiLazy = lazy {
        apiFactory
            .retrofit
            .create(GemiusApi::class.java)
    }
    val api: GemiusApi by apiLazy

    override suspend fun sendHit(hit: GemiusHit) {
        val hitUrl = hit.buildUrl()
        Timber.tag("Gemius").d(hitUrl)
        try {
            val response = api.sendHit(hit.buildUrl())
            if (!response.isSuccessful) {
                Timber.d("Failed to send Gemius hit, got ${response.code()}. ${response.body()?.toString()}")
            }
        } catch (exception: Exception) {
            Timber.d("Failed to send Gemius hit: ${exception.message}")
        }
    }

    /**
     * For example, baseUrl "B" with params id=a and et=v and no extras yields
     * "B?id=a&et=v&extras=".
     */
    fun GemiusHit.buildUrl() = "$baseUrl?${toQueryString()}"

    interface GemiusApi {
        @GET
        suspend fun sendHit(@Url url: String): Response<ResponseBody>
    }
}
