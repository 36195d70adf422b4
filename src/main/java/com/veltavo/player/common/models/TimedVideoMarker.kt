package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * A section of the content (intro, recap...) from [startTimestamp] to [endTimestamp], in content
 * milliseconds.
 */
@Serializable
data class TimedVideoMarker(
    val startTimestamp: Long,
    val endTimestamp: Long
) {
    /** A marker is usable when it starts at or after 0 and ends after it starts. */
    fun isValidMarker(): Boolean = startTimestamp >= 0 && endTimestamp > startTimestamp

    /** True when both markers are valid and their ranges share some time. */
    fun markersOverlap(other: TimedVideoMarker): Boolean =
        isValidMarker() && other.isValidMarker() &&
            startTimestamp < other.endTimestamp && other.startTimestamp < endTimestamp
}
