/*
 * Millisecond length of time, kept apart from positions by its own type; subtraction can give a
 * negative value.
 */
package com.ralranex.beam.kmp.player.common.core

@JvmInline
value class Duration(val durationMs: Long) : Comparable<Duration> {
    companion object {
        /**
         * Truncates toward zero: 0.0015 s gives 1 ms.
         */
        fun fromSeconds(seconds: Double): Duration = Duration((seconds * 1000).toLong())
    }

    override fun compareTo(other: Duration): Int = durationMs.compareTo(other.durationMs)

    operator fun minus(other: Duration): Duration = Duration(durationMs - other.durationMs)
}
