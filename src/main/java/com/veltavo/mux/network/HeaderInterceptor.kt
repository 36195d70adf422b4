/*
 * Strips every outgoing OkHttp request down to the entries in the headers map and forces a network
 * fetch instead of the cache. Callers fill the map beforehand; buildHeaders copies it on each
 * call, so later edits affect only later requests.
 */
package com.veltavo.mux.network

import okhttp3.CacheControl
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    val headers: MutableMap<String, String> = mutableMapOf()

    // replaces the request headers with the stored ones and drops the authorization header
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK)
            .headers(buildHeaders())
            .removeHeader(HEADER_AUTHORIZATION_NAME)
            .build()
            .let(chain::proceed)

    internal fun buildHeaders(): Headers = Headers.Builder().also { headersBuilder ->
        headers.forEach {
            headersBuilder.add(it.key, it.value)
        }
    }.build()

    companion object {
        private const val HEADER_AUTHORIZATION_NAME = "Authorization"
    }
}
