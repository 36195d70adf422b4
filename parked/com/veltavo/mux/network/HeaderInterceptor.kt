package com.veltavo.mux.network

import okhttp3.b0
import okhttp3.d
import okhttp3.d0
import okhttp3.u
import okhttp3.w

internal class HeaderInterceptor : w {
    val headers: MutableMap<String, String> = mutableMapOf()

    // replaces the request headers with the stored ones and drops the authorization header
    override fun a(chain: w.a): d0 =
        chain.request().i().c(d.p)
            .e(buildHeaders())
            .h(HEADER_AUTHORIZATION_NAME)
            .b()
            .let(chain::a)

    /**
     * Builds the header set from the current map contents at call time, so changes to the map
     * affect the next request.
     */
    internal fun buildHeaders(): u = u.a().also { headersBuilder ->
        headers.forEach {
            headersBuilder.a(it.key, it.value)
        }
    }.e()

    companion object {
        private const val HEADER_AUTHORIZATION_NAME = "Authorization"
    }
}
