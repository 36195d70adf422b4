/*
 * Turns millisecond positions into clock strings for the ad UI. formatMillis passes the instance's
 * own StringBuilder and Formatter to formatTime, so repeated calls reuse one buffer that is
 * cleared before each format.
 */
package com.ralranex.adtech.ad.ui

import androidx.media3.common.C
import java.util.Formatter
import kotlin.math.abs

class TimeFormatter(private val stringBuilder: StringBuilder, private val formatter: Formatter) {

    companion object

    fun formatMillis(millis: Long): String = formatTime(stringBuilder, formatter, millis)

    /**
     * Formats [time] in milliseconds as h:mm:ss, mm:ss or :ss, rounded to the nearest second.
     */
    fun formatTime(
        builder: StringBuilder,
        formatter: Formatter,
        time: Long,
    ): String {
        var timeMillis = time
        // Unset time sentinel is shown as zero
        if (timeMillis == C.TIME_UNSET) {
            timeMillis = 0
        }
        // The sign is kept apart and the magnitude rounded, so -1500 ms gives "-:02".
        val prefix = if (timeMillis < 0) "-" else ""
        // Adding 500 rounds half up: 3599500 ms becomes 3600 s, giving hours 1, minutes 0, seconds
        // 0 and "1:00:00".
        val timeSeconds = (abs(timeMillis) + 500) / 1000
        val seconds = timeSeconds % 60
        val minutes = timeSeconds / 60 % 60
        val hours = timeSeconds / 3600
        // Clears earlier output, provided the formatter writes into this builder.
        builder.setLength(0)
        return if (hours > 0) {
            formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
        } else if (minutes > 0) {
            // 61000 ms is 61 s, giving "01:01".
            formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString()
        } else {
            formatter.format("%s:%02d", prefix, seconds).toString()
        }
    }
}
