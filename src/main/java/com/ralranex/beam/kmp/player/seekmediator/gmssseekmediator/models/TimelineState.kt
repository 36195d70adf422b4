/*
 * Holds per-timeline seek data: which ad break indices count as watched, plus the current ad break
 * and content range lists.
 */
package com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator.models

import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.ContainerRange

/**
 * The watched set is a mutable val, so copy() shares the same set instance between the original
 * and the copy.
 */
data class TimelineState(
    val watchedAdBreakIndices: MutableSet<Int> = mutableSetOf(),
    var adBreakList: List<AdBreak> = emptyList(),
    var contentList: List<ContainerRange> = emptyList(),
)
