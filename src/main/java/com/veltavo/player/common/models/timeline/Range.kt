/*
 * Base contract for timeline ranges: start, derived end and nesting links.
 */
package com.veltavo.player.common.models.timeline

/**
 * A span of the stream timeline, in stream milliseconds: the whole timeline, an ad break, a linear
 * ad of a break or a chapter of content. Ranges nest: a timeline holds breaks and chapters, a break
 * holds its ads.
 */
interface Range {
    val startTime: Long
    val duration: Long
    /**
     * Derived: start 10000 and duration 5000 give 15000, which containsPosition treats as outside
     * the range.
     */
    val endTime: Long get() = startTime + duration
    /**
     * The enclosing range, or null when there is none.
     */
    val parent: Range?
    val children: List<Range>

    /** True when [positionMs] lies in this range; the end is exclusive. */
    fun containsPosition(positionMs: Long): Boolean = positionMs >= startTime && positionMs < endTime
}
