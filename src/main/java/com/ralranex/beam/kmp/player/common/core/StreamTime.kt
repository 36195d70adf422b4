/*
 * Millisecond position on the stream timeline; subtracting two positions gives a Duration, while
 * adding or subtracting a Duration gives another position.
 */
package com.ralranex.beam.kmp.player.common.core

@JvmInline
value class StreamTime(val timeMs: Long) : Comparable<StreamTime> {
    companion object {
        /**
         * Truncates toward zero: 2.0009 s gives 2000 ms.
         */
        fun fromSeconds(seconds: Double): StreamTime = StreamTime((seconds * 1000).toLong())
    }

    override fun compareTo(other: StreamTime): Int = timeMs.compareTo(other.timeMs)

    operator fun minus(other: Duration): StreamTime = StreamTime(timeMs - other.durationMs)

    operator fun minus(other: StreamTime): Duration = Duration(timeMs - other.timeMs)

    operator fun plus(durationMs: Duration): StreamTime = StreamTime(timeMs + durationMs.durationMs)
}
