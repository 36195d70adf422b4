/*
 * Sends Nielsen payloads and EMM pings through Retrofit. Payload requests are passed to a job
 * queue built by retryWhenOnline from the connection stream and an HTTP retry policy. That queue's
 * output is observed once, at construction, to log each response code. EMM pings are subscribed
 * directly and log their own response. Both paths log the error and drop the request when the URL
 * cannot be built.
 */
package com.veltavo.adtech.nielsen.dcr.repository

import com.damnhandy.uri.template.UriTemplate
import com.damnhandy.uri.template.VariableExpansionException
import com.veltavo.adtech.common.JobQueue
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.addTo
import com.veltavo.adtech.common.network.HttpRetryPolicy
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider
import com.veltavo.adtech.common.network.retryWhenOnline
import com.veltavo.adtech.common.applyRetryQueue
import com.veltavo.adtech.nielsen.dcr.domain.RegionalNielsenPayload
import com.veltavo.adtech.nielsen.dcr.logger.NielsenLogger
import com.veltavo.adtech.nielsen.dcr.module.NielsenPingClient
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URLEncoder
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import timber.log.Timber

internal class NielsenRepositoryImpl(
    apiFactory: NetworkClient,
    networkConnectionStateProvider: NetworkConnectionStateProvider,
    private val nielsenLogger: NielsenLogger = NielsenLogger(),
    apiEndpoint: String,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) : NielsenPingClient {
    private val baseUrl = withTrailingSlash(apiEndpoint)
    private val api = apiFactory.retrofit.create(NielsenApi::class.java)
    private val networkState: JobQueue<Response<ResponseBody>> =
        retryWhenOnline(networkConnectionStateProvider.connectionStream(), HttpRetryPolicy())
    private val disposables = CompositeDisposable()

    init {
        // Responses of queued payload requests are logged on the main thread, and the subscription
        // is held in disposables.
        networkState.output
            .observeOn(schedulerProvider.mainThread())
            .subscribe(
                { nielsenLogger.logResponseCode(it.code()) },
                { Timber.e(it) }
            )
            .addTo(disposables)
    }

    override fun sendPayload(appId: String, sessionId: String, payload: RegionalNielsenPayload) {
        val serializedPayload = try {
            // URLEncoder uses form encoding, which turns spaces into "+". Literal plus signs are
            // already "%2B", so the replace rewrites only spaces, to "%20". If serialize throws
            // IllegalArgumentException or encoding fails, the error is logged and the method
            // returns before the payload is logged or sent.
            URLEncoder.encode(payload.serialize(), "UTF-8").replace("+", "%20")
        } catch (e: UnsupportedEncodingException) {
            Timber.e("Error while serializing Nielsen payload: $e")
            return
        } catch (e: IllegalArgumentException) {
            Timber.e("Error while serializing Nielsen payload: $e")
            return
        }
        nielsenLogger.logPayload(payload)
        // The payload travels in query parameter b of "<base>appId/sessionId/a". The request runs
        // on the io scheduler and is passed to applyRetryQueue rather than subscribed here.
        api.sendNielsenEvent("$baseUrl$appId/$sessionId/a?b=$serializedPayload")
            .subscribeOn(schedulerProvider.io())
            .applyRetryQueue(networkState)
    }

    override fun sendEmmPing(emmPingUrlTemplate: String, sessionId: String) {
        val url = try {
            // The whole template is lowercased before expansion. A placeholder written as
            // {sessionId} therefore matches the "sessionid" variable, but the literal parts of the
            // URL are lowercased too.
            UriTemplate.fromTemplate(emmPingUrlTemplate.lowercase())
                .set("sessionid", sessionId)
                .expand()
        } catch (e: MalformedURLException) {
            Timber.e("Nielsen DCR EMM Ping url template was malformed: ${e.message}")
            return
        } catch (e: VariableExpansionException) {
            Timber.e("Could not expand Nielsen DCR EMM url template: ${e.message}")
            return
        }

        // The ping bypasses the retry queue, and its response code is logged together with the
        // expanded URL.
        api.sendEMMPing(url)
            .subscribeOn(schedulerProvider.io())
            .subscribe(
                { nielsenLogger.logEmmPingResponse(url, it.code()) },
                { Timber.e(it) }
            )
            .addTo(disposables)
    }

    /**
     * Adds a trailing slash so the appended appId starts a new path segment: "api" becomes "api/",
     * while "api/" stays unchanged.
     */
    private fun withTrailingSlash(apiEndpoint: String): String {
        return if (apiEndpoint.endsWith('/')) {
            apiEndpoint
        } else {
            "$apiEndpoint/"
        }
    }

    interface NielsenApi {
        @GET
        fun sendEMMPing(@Url url: String): Single<Response<ResponseBody>>

        @GET
        fun sendNielsenEvent(@Url url: String): Single<Response<ResponseBody>>
    }
}
