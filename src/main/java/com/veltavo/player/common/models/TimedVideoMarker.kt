package com.veltavo.player.common.models

import kotlinx.serialization.Serializable

/**
 * A section of the content (intro, recap...) from [startTimestamp] to [endTimestamp], in content
 * milliseconds. [type] says what the section is (a skippable section unless told otherwise),
 * [label] names it (e.g. "intro") and [secondaryType] refines the type where the backend gives one.
 */
@Serializable
data class TimedVideoMarker(
    val startTimestamp: Long,
    val endTimestamp: Long,
    val type: AnnotationType = AnnotationType.SKIP,
    val label: String = "",
    val secondaryType: String? = null
) {
    /** A marker is usable when it starts at or after 0 and ends after it starts. */
    fun isValidMarker(): Boolean = startTimestamp >= 0 && endTimestamp > startTimestamp

    /** True when both markers are valid and their ranges share some time. */
    fun markersOverlap(other: TimedVideoMarker): Boolean =
        isValidMarker() && other.isValidMarker() &&
            startTimestamp < other.endTimestamp && other.startTimestamp < endTimestamp
}
