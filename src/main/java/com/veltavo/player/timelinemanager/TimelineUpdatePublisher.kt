/*
 * Turns one timeline-manager period into two listener events, one carrying the period itself and
 * one carrying the legacy Timeline. Both events report a single content duration that is computed
 * once per call. Nothing is stored between calls.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.events.timelinemanager.TimelineManagerTimelineUpdatedEvent
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.utils.log.PlayerLogger
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.toContentTime
import com.ralranex.beam.kmp.player.common.models.timeline.AdBreak
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod

class TimelineUpdatePublisher(
    private val eventPublisher: PlayerEventListener
) {
    fun publishTimelineUpdated(
        timelineManagerTimeline: ManifestPeriod,
        legacyTimeline: Timeline
    ) {
        // Content duration takes the period's stream duration as a StreamTime and converts it to
        // content time against that same period. The result is then rewrapped as a Duration.
        val contentDurationMs: Duration = Duration(
            StreamTime(timelineManagerTimeline.durationMs.durationMs)
                .toContentTime(timelineManagerTimeline).timeMs
        )

        PlayerLogger.debug(
            buildString {
                append("onTimelineManagerTimelineUpdated, stream dur: ")
                append(timelineManagerTimeline.durationMs)
                append(", content dur: ")
                append(contentDurationMs)
                append(", no of ad breaks: ")
                // This appends the filtered AdBreak list itself, not a count. When children is
                // null it appends an empty list.
                append(timelineManagerTimeline.children?.filterIsInstance<AdBreak>().orEmpty())
            }
        )

        // The event with the timeline-manager period is sent first.
        eventPublisher.onEvent(
            TimelineManagerTimelineUpdatedEvent(
                timelineManagerTimeline = timelineManagerTimeline,
                contentDurationMs = contentDurationMs
            )
        )
        // The legacy event comes second and takes the duration as a plain Long in milliseconds.
        eventPublisher.onEvent(
            TimelineUpdatedEvent(
                timeline = legacyTimeline,
                contentDurationMs = contentDurationMs.durationMs
            )
        )
    }
}
