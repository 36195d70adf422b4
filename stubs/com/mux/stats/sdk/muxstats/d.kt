// Stand-in for the Mux Data SDK's host network interface (SDK not served; shortened names as the
// callers use them): the host app sends the SDK's requests.
package com.mux.stats.sdk.muxstats

import java.util.Hashtable

interface d {
    /** Sends [data] to [url]; [c.a] is the default way. */
    fun a(url: String?, key: String?, data: String?, headers: Hashtable<String, String>?, mode: a?)

    /** POSTs a beacon [body] to the collector of [propertyKey] at [domain]; [callback] gets success. */
    fun b(domain: String?, propertyKey: String?, body: String, headers: Hashtable<String, String>?, callback: b?)

    enum class a { POST }

    fun interface b {
        fun a(success: Boolean)
    }
}

/** The default of [d.a]: the request goes out as a beacon POST with no completion. */
object c {
    @JvmStatic
    fun a(request: d, url: String?, key: String?, data: String?, headers: Hashtable<String, String>?, mode: d.a?) {
        request.b(url, key, data.orEmpty(), headers, null)
    }
}
