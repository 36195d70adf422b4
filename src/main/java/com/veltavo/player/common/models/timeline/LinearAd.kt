/*
 * Leaf range for one ad inside a break; its ad data loads through the suspend getData call and may
 * be null.
 */
package com.veltavo.player.common.models.timeline

import com.veltavo.player.common.models.timeline.vastdata.LinearAdData

/**
 * One ad of an [AdBreak]. [adIndex] is its position among the break's counted ads, -1 for ads that
 * are not counted (bumpers).
 */
class LinearAd(
    val id: String,
    override val startTime: Long,
    override val duration: Long,
    override val parent: Range?,
    val adIndex: Int,
    val getData: suspend () -> LinearAdData?,
) : Range {
    /**
     * Ads are leaves: no child ranges.
     */
    override val children: List<Range> = emptyList()

    override fun toString(): String = "LinearAd(id=$id, startTime=$startTime, duration=$duration, adIndex=$adIndex)"
}
