package com.veltavo.adtech.common

import com.veltavo.adtech.common.extensions.isNotNullOrEmpty
import java.math.BigDecimal
import java.text.ParseException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.regex.Pattern
import timber.log.Timber

/*
 * An Android SDK implementation of a simple [Iso8601 defined Date Parser](https://www.w3.org/TR/NOTE-datetime).
 */
private val iso8601Pattern: Pattern = Pattern.compile(
    "(\\d\\d\\d\\d)\\-(\\d\\d)\\-(\\d\\d)[Tt](\\d\\d):(\\d\\d):(\\d\\d)([\\.,](\\d+))?([Zz])",
)

/**
 * Parses milliseconds from an [ISO 8601 date format string](https://www.w3.org/TR/NOTE-datetime) input
 * (i.e. yyyy-MM-ddTHH:mm:ss.SSSZ) Uses only Java utils
 *
 * @return the [Long] millisecond value of the parsed input
 * @throws [ParseException] if an invalid format is provided
 */
@Throws(ParseException::class)
fun parseIso8601Millis(
    value: String
): Long  {
    val matcher = iso8601Pattern.matcher(value)
    if (!matcher.matches()) {
        Timber.e("Invalid date/time format: $value")
        throw ParseException("Invalid date/time format: $value", 0)
    }
    val year = matcher.group(1)?.toInt()
    // Calendar months are zero-based, so "01" becomes 0 for January.
    val month = matcher.group(2)?.toInt()?.minus(1)
    val day = matcher.group(3)?.toInt()
    val hour = matcher.group(4)?.toInt()
    val minute = matcher.group(5)?.toInt()
    val second = matcher.group(6)?.toInt()
    val fraction = matcher.group(8)
    if (listOf(year, month, day, hour, minute, second).any { it == null }) {
        throw ParseException("Invalid date/time format: $value", 0)
    }
    // The pattern only accepts a trailing Z, so the fields are read as UTC.
    val cal = GregorianCalendar(TimeZone.getTimeZone("GMT"))
    // The calendar starts at the current time, and clear() stops its milliseconds leaking into the
    // result when no fraction is given.
    cal.clear()
    cal.set(year!!, month!!, day!!, hour!!, minute!!, second!!)
    if (fraction.isNotNullOrEmpty()) {
        // Any number of fraction digits is scaled to milliseconds and truncated. ".5" gives 500,
        // and ".1234" gives 123.
        cal.set(Calendar.MILLISECOND, BigDecimal("0.$fraction").movePointRight(3).toInt())
    }
    return cal.timeInMillis
}
