/*
 * Carries a manifest period together with the content duration as a playhead-aware event, with
 * value-based equality so that two events holding equal period and duration compare and hash
 * alike.
 */
package com.veltavo.player.common.events.timelinemanager

import com.veltavo.player.common.events.PlayheadAwareEvent
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod

/**
 * Event that holds a [ManifestPeriod] and the duration of the content.
 */
class TimelineManagerTimelineUpdatedEvent(
    internal val timelineManagerTimeline: ManifestPeriod,
    val contentDurationMs: Duration,
) : PlayheadAwareEvent() {

    override fun toString(): String {
        return "TimelineManagerTimelineUpdatedEvent(timelineManagerTimeline=$timelineManagerTimeline," +
            " contentDurationMs=$contentDurationMs)"
    }

    override fun hashCode(): Int {
        var i = timelineManagerTimeline.hashCode()
        // Combines the two field hashes with the multiplier 31, using the same fields that equals
        // compares, so equal events always produce the same hash.
        i = i * 31 + contentDurationMs.hashCode()
        return i
    }

    override fun equals(other: Any?): Boolean =
        this === other ||
            other is TimelineManagerTimelineUpdatedEvent &&
            (timelineManagerTimeline == other.timelineManagerTimeline) &&
            (contentDurationMs == other.contentDurationMs)
}
