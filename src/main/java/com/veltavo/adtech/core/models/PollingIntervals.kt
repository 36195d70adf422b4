/*
 * Holds the report thresholds and rejects, at construction, any list that is empty or not strictly
 * ascending.
 */
package com.veltavo.adtech.core.models

import com.veltavo.adtech.common.TimeInterval

/**
 * The amounts of content watched at which the video view module reports, in ascending order. The
 * last one is also the period of the regular report that follows (every five minutes of content).
 */
class PollingIntervals(
    private val intervals: List<TimeInterval> = DEFAULT_SECONDS.map { TimeInterval(it * 1000L) },
) {
    init {
        // Strictly ascending, so a repeated interval also fails; require throws
        // IllegalArgumentException with this message.
        require(intervals.isNotEmpty() && intervals.zipWithNext().all { (a, b) -> a < b }) {
            "polling intervals must be ascending and not empty: $intervals"
        }
    }

    fun supportedIntervals(): List<TimeInterval> = intervals

    private companion object {
        /**
         * Seconds, each multiplied by 1000 when the default list is built, so 300 becomes 300000.
         */
        val DEFAULT_SECONDS = listOf(0L, 3L, 10L, 30L, 60L, 120L, 180L, 240L, 300L)
    }
}
