/*
 * Sends JSON payloads over HTTPS through ApiRepository on behalf of d. b builds the URL with
 * UriFactory and the body with RequestBodyFactory, stores the headers on the repository and posts
 * on the io scheduler. A failed post is retried with exponential backoff, and the outcome reaches
 * the callback on the Android main thread. Each post subscription is held until release disposes
 * it.
 */
package com.veltavo.mux.network

import android.net.Uri
import com.veltavo.mux.log.MuxLogger
import com.mux.stats.sdk.muxstats.d
import java.net.URL
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MuxNetworkSender(
    private val muxApiService: ApiRepository,
    private val uriFactory: UriFactory,
    private val requestBodyFactory: RequestBodyFactory
) : d {

    class UriFactory {
        internal fun buildUrl(propertyKey: String, domain: String?): URL = URL(
            Uri.Builder()
                .scheme(SCHEME_HTTPS)
                .authority(buildHost(propertyKey, domain))
                .path(PATH).build().toString()
        )

        /**
         * The key becomes the host prefix only if it is one or more lowercase letters or digits.
         * Key "ab12" gives "ab12" plus domain, while "AB-12" or an empty key gives "img" plus
         * domain.
         */
        internal fun buildHost(propertyKey: String?, domain: String?): String =
            if (Pattern.matches("^[a-z0-9]+$", propertyKey)) "$propertyKey$domain" else
                "$MUX_IMG_SUBDOMAIN$domain"
    }

    class RequestBodyFactory {
        internal fun createJsonBody(content: String): RequestBody = content.toRequestBody(
            CONTENT_TYPE_JSON.toMediaType()
        )
    }

    companion object {
        internal const val MUX_IMG_SUBDOMAIN = "img"
        internal const val SCHEME_HTTPS = "https"

        private const val PATH = "android"
        private const val CONTENT_TYPE_JSON = "application/json"

        /**
         * Retries wait 5 s, then 10 s, then 20 s, each delay doubling the last, so with three
         * retries a post is attempted at most four times.
         */
        private const val RETRY_DEFAULT_SLEEP_TIME = 5
        private const val RETRY_DEFAULT_MAX_ATTEMPTS = 3
        private const val EXPONENTIAL_BACKOFF = 2.0
    }

    /**
     * Once release has disposed this container, any subscription added later is disposed at once.
     */
    private val disposables: io.reactivex.disposables.CompositeDisposable = io.reactivex.disposables.CompositeDisposable()

    override fun a(
        url: String?,
        key: String?,
        data: String?,
        headers: Hashtable<String, String>?,
        mode: d.a?
    ) {
        com.mux.stats.sdk.muxstats.c.a(this, url, key, data, headers, mode)
    }

    override fun b(
        domain: String?,
        propertyKey: String?,
        body: String,
        headers: Hashtable<String, String>?,
        callback: d.b?
    ) {
        // With a null key nothing is sent, a warning is logged and the callback gets true, the
        // same value a successful post reports.
        propertyKey?.also { postRequest(uriFactory.buildUrl(it, domain), body, headers, callback) }
            ?: run {
                MuxLogger.warn("null property key")
                callback?.apply { this.a(true) }
            }
    }

    private fun postRequest(
        url: URL,
        data: String,
        headers: Hashtable<String, String>?,
        callback: d.b?
    ) {

        muxApiService.setHeaders(headers)
        // An error makes retryWhen resubscribe to the post's stream, so only a failure that
        // outlasts every retry reaches the error handler.
        muxApiService.post(url.toString(), requestBodyFactory.createJsonBody(data))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .retryWhen(
                // exponential backoff between retries
                com.github.davidmoten.rx2.RetryWhen.exponentialBackoff(
                    RETRY_DEFAULT_SLEEP_TIME.toLong(),
                    TimeUnit.SECONDS,
                    EXPONENTIAL_BACKOFF
                )
                    .maxRetries(
                        RETRY_DEFAULT_MAX_ATTEMPTS
                    ).build()
            ).subscribe(
                {
                    // bytes() reads the whole response body just to count its size for the log.
                    MuxLogger.debug("posted: ${it.bytes().size} bytes to $url")
                    callback?.apply { this.a(true) }
                },
                {
                    MuxLogger.error(it)
                    callback?.apply { this.a(false) }
                }
            ).also { disposables.add(it) }
    }

    fun release() {
        disposables.dispose()
    }
}
