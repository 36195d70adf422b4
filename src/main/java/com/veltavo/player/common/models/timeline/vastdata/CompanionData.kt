/*
 * Companion data: one API framework string shared by a list of creative url/type pairs.
 */
package com.veltavo.player.common.models.timeline.vastdata

/**
 * Companion creatives shown next to a linear ad, and the API framework that renders them.
 */
data class CompanionData(
    val apiFramework: String,
    val creatives: List<CompanionCreative>,
) {
    data class CompanionCreative(
        val url: String,
        val creativeType: String,
    )
}
