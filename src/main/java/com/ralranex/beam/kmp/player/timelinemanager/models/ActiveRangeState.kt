package com.ralranex.beam.kmp.player.timelinemanager.models

import com.ralranex.beam.kmp.player.common.models.timeline.TimelineItem
import kotlinx.coroutines.Deferred

/**
 * Describes the playback state around the [TimelineItem] which is actively being played.
 *
 * @property activeRange The [TimelineItem] currently being played.
 * @property playedFromRangeStart `true` if playback started from the start of this range. `false` if playback has already passed the start of the range.
 * @property completed A deferred value which is completed when the active range has played to completion.
 */
data class ActiveRangeState(
    val activeRange: TimelineItem,
    val playedFromRangeStart: Boolean,
    val completed: Deferred<Boolean>,
)
