/*
 * Ad break range whose child ads are built from a builder block while the break itself is being
 * constructed.
 */
package com.veltavo.player.common.models.timeline

import com.veltavo.player.common.models.timeline.vastdata.AdBreakData

/**
 * An ad break of the timeline; its children are the [LinearAd]s played in it. The break's VAST
 * data is loaded on demand by [getData].
 */
class AdBreak(
    val id: String,
    override val startTime: Long,
    override val duration: Long,
    override val parent: Range?,
    val getData: suspend () -> AdBreakData?,
    createChildren: RangeBuilder.AdBreakBuilder.() -> Unit = {},
) : Range {
    // The builder is an ArrayList, so after the block runs it is the children list itself; each ad
    // gets this break as its parent.
    override val children: List<Range> = RangeBuilder.AdBreakBuilder(this).apply(createChildren)

    val linearAds: List<LinearAd> get() = children.filterIsInstance<LinearAd>()

    override fun toString(): String = "AdBreak(id=$id, startTime=$startTime, duration=$duration, ads=${children.size})"
}
