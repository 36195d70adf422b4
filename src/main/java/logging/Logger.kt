/*
 * Every log call formats its message, forwards it to Timber at the matching level and appends a
 * stamped copy to a bounded in-memory buffer. recentLines returns that buffer as a copy for
 * LogUploader.
 */
package logging

import timber.log.Timber

/**
 * The app's log: lines go to Timber and the last [CAPACITY] stay in memory for a sent log. A
 * message with arguments is a format string.
 */
object Logger {
    const val CAPACITY = 200

    /**
     * The buffer holds formatted lines. It is touched only inside synchronized methods, so logging
     * from several threads keeps it consistent.
     */
    private val lines = ArrayDeque<String>()

    fun debug(message: String, vararg args: Any?) = add("D", format(message, args), null)

    fun info(message: String, vararg args: Any?) = add("I", format(message, args), null)

    fun error(error: Throwable?, message: String, vararg args: Any?) = add("E", format(message, args), error)

    /** The kept lines, oldest first. */
    @Synchronized
    fun recentLines(): List<String> = lines.toList()

    private fun format(message: String, args: Array<out Any?>) =
        if (args.isEmpty()) message else String.format(message, *args)

    @Synchronized
    private fun add(level: String, message: String, error: Throwable?) {
        when (level) {
            "D" -> Timber.d(message)
            "I" -> Timber.i(message)
            else -> Timber.e(error, message)
        }
        // Drops the oldest line before adding, so the size never exceeds 200; the 201st line
        // pushes out the first.
        if (lines.size == CAPACITY) lines.removeFirst()
        // A stored line takes the form "E <millis> message (throwable.toString())". The part in
        // parentheses is present only when there is an error.
        lines.addLast("$level ${System.currentTimeMillis()} $message" + (error?.let { " ($it)" } ?: ""))
    }
}
