package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.TimelineUpdatedEvent

/**
 * Treats two TimelineUpdatedEvents as the same when their timelines are equal.
 */
object EventTypeComparator :
        (TimelineUpdatedEvent, TimelineUpdatedEvent) -> Boolean
{
    // Returning true means the two events count as duplicates, so a distinct-until-changed filter
    // drops the later one.
    override fun invoke(prev: TimelineUpdatedEvent, current: TimelineUpdatedEvent): Boolean =
        prev.timeline == current.timeline
}
