// Stands in for the Kantar streaming sensor (vendor package de.spring.mobile, not served; the app's
// code imports it under shortened names, kept here): one sensor per site, app and market; b0
// starts counting a stream with its attributes and reads the player's position through the
// adapter, k() on the stream stops it. Every counted stream is recorded in [c.streams].
package de.spring.mobile

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

class c(val site: String, val application: String, context: Context, val market: String) {
    init {
        require(site.isNotBlank()) { "Kantar site must not be empty" }
        require(application.isNotBlank()) { "Kantar application name must not be empty" }
    }

    /** Starts counting a stream described by [attributes], played by the player behind [adapter]. */
    fun b0(adapter: l?, attributes: Map<String, Any>): k = k(this, adapter, attributes).also { streams.add(it) }

    companion object {
        /** Every stream any sensor counted, in start order. */
        val streams: MutableList<k> = CopyOnWriteArrayList()
    }
}
