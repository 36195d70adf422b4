/*
 * Converts times into the forms Nielsen payloads and generated ids take: a UTC date string, whole
 * epoch seconds, and a base-36 millisecond string.
 */
package com.veltavo.adtech.nielsen.dcr.domain

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Air dates as Nielsen takes them: "yyyyMMdd HH:mm:ss" in UTC. */
object NielsenDateFormat {
    fun format(date: Date): String =
        SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
}

/** A wall-clock time in milliseconds as the whole seconds Nielsen's start-time fields take. */
object TimestampConverter {
    /**
     * Integer division truncates, so 1999 ms gives 1, and negative values round toward zero.
     */
    fun convert(timestampMs: Long): Long = timestampMs / 1000
}

/** The time part of a generated id: the milliseconds in base 36, so ids made later sort after. */
object TimestampEncoder {
    fun encode(timestampMs: Long): String = timestampMs.toString(36)
}
