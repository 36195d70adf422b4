/*
 * An object front for the formatTime extension on Date, giving a single place to format times.
 */
package time

import dateformat.formatTime
import java.util.Date

object TimeFormatter {
    fun formatTime(date: Date): String = date.formatTime()
}
