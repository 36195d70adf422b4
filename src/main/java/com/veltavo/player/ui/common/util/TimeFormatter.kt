/*
 * Formats millisecond times as text through Media3's Util.getStringForTime, reusing the
 * StringBuilder and Formatter it was given.
 */
package com.veltavo.player.ui.common.util

import androidx.media3.common.util.Util
import java.util.Formatter

internal class TimeFormatter(private val stringBuilder: StringBuilder, private val formatter: Formatter) {
    fun formatTime(millis: Long): String = Util.getStringForTime(stringBuilder, formatter, millis)
}
