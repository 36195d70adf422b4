package com.ralranex.beam.kmp.player.common.core

/**
 * A type-safe wrapper for time representing content time (in milliseconds) within the content.
 *
 * ContentTime refers to time within actual content (the "main" content); only the time of the
 * timeline's content ranges counts towards it.
 */
@JvmInline
value class ContentTime(val timeMs: Long) : Comparable<ContentTime> {
    override fun compareTo(other: ContentTime): Int = timeMs.compareTo(other.timeMs)

    /**
     * Adds a span to a point in time; no overflow check is made on the Long sum.
     */
    operator fun plus(durationMs: Duration): ContentTime = ContentTime(timeMs + durationMs.durationMs)

    /**
     * The result is negative when other is later, e.g. 1000 minus 1500 gives -500 ms.
     */
    operator fun minus(other: ContentTime): Duration = Duration(timeMs - other.timeMs)
}
