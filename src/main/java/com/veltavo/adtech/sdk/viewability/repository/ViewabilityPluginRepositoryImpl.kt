/*
 * Sends a GET to each given URL through a Retrofit interface and reports the outcome as a
 * Single<Boolean>. A status in validStatusRange gives true. A null response, any other status or a
 * request error gives false, so request failures never surface as errors.
 */
package com.veltavo.adtech.sdk.viewability.repository

import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.sdk.viewability.ImpressionRequester
import io.reactivex.Single
import io.reactivex.subjects.AsyncSubject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url
import timber.log.Timber

class ViewabilityPluginRepositoryImpl(
    apiFactory: NetworkClient,
    private val schedulerProvider: SchedulerProvider = SchedulerProvider.create(),
) : ImpressionRequester {

    /**
     * The Retrofit service is created on the first request, not at construction.
     */
    private val apiLazy = lazy {
        apiFactory.retrofit.create(ViewabilityApi::class.java)
    }
    val viewabilityApi: ViewabilityApi by apiLazy

    override fun sendImpressionRequest(url: String): Single<Boolean> {
        // The request runs on the io scheduler (not on the caller's thread, which may be the main
        // thread), and its result is held until the caller subscribes.
        val subject = AsyncSubject.create<Boolean>()
        // Subscribing here starts the request at once, even if nobody ever subscribes to the
        // returned Single.
        viewabilityApi.requestViewability(url)
            .subscribeOn(schedulerProvider.io())
            .subscribe({ response ->
                if (response == null) {
                    Timber.d("Invalid HTTP response")
                    subject.onNext(false)
                    subject.onComplete()
                } else if (response.code() !in validStatusRange) {
                    Timber.d("Invalid HTTP response - status code: ${response.code()}")
                    subject.onNext(false)
                    subject.onComplete()
                } else {
                    Timber.d("Request successfully completed")
                    subject.onNext(true)
                    subject.onComplete()
                }
            }, { error ->
                Timber.d("Request completed with error: ${error.message}")
                subject.onNext(false)
                subject.onComplete()
            })
        // AsyncSubject replays its last value only after completion. Every branch above emits one
        // value and then completes, so the Single succeeds with it, even for a subscriber that
        // arrives after the request has finished.
        return subject.singleOrError()
    }

    interface ViewabilityApi {
        @GET
        fun requestViewability(@Url url: String): Single<Response<ResponseBody>>
    }

    companion object {
        /**
         * The range is inclusive: 302 counts as success and gives true, while 400 gives false.
         */
        private val validStatusRange = 200..399
    }
}
