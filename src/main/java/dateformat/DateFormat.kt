package dateformat

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The time of day as "4:30 PM", in the device's time zone. */
fun Date.formatTime(): String = SimpleDateFormat("h:mm a", Locale.US).format(this)
