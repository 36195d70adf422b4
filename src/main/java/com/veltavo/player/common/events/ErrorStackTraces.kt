/*
 * Renders an exception's printed stack trace as one string; PlayerEvent.ErrorEvent uses it for its
 * default stackTrace.
 */
package com.veltavo.player.common.events

import java.io.PrintWriter
import java.io.StringWriter

object ErrorStackTraces {

    fun stackTraceOf(exception: Exception): String {
        return formatStackTrace(exception)
    }

    private fun formatStackTrace(exception: Exception): String =
        StringWriter().apply {
            exception.printStackTrace(PrintWriter(this))
        }.toString()
}
