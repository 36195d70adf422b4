/*
 * Passes the site, app name, context and market straight to c's constructor, adding no checks or
 * mapping of its own.
 */
package com.veltavo.adtech.kantar.adapter

import android.content.Context
import de.spring.mobile.c

/**
 * Creates the Kantar sensor for a site, app and market; the sensor throws IllegalArgumentException
 * for a site or app it can't count under.
 */
class StreamsFactory {
    fun create(site: String, appName: String, context: Context, market: String): c = c(site, appName, context, market)
}
