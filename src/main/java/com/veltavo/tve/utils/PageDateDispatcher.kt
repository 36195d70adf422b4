/*
 * Builds a template request whose only parameter, "date", is the given day formatted in UTC, or
 * with no parameters for a null date, and sends it to the listener.
 */
package com.veltavo.tve.utils

import com.veltavo.luna.templateengine.PageRequestListener
import com.veltavo.luna.templateengine.TemplateRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Asks for the page's collections of a date (yyyy-MM-dd, UTC); no date asks for them undated. */
class PageDateDispatcher(private val pageRequestListener: PageRequestListener) {

    fun dispatch(date: Date?) {
        val parameters = date?.let {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. UTC
            // can shift the day: 23:30 local time at UTC−5 formats as the next day.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            mapOf(DATE_PARAMETER to format.format(it))
        } ?: emptyMap()
        pageRequestListener.onPageRequested(TemplateRequest(parameters))
    }

    companion object {
        const val DATE_PARAMETER = "date"
    }
}
