package com.veltavo.player.common.events

import com.veltavo.player.common.models.timeline.Timeline

/**
 * This event contains the current Active Timeline of the playing content.
 *
 * @property timeline [Timeline] containing [Range]s of content
 * @property contentDurationMs Duration of the current content playing in the player
 */
data class TimelineUpdatedEvent(
    val timeline: Timeline,
    val contentDurationMs: Long
) : PlayheadAwareEvent() {
    /**
     * The override omits the inherited playhead, so two events with the same timeline and duration
     * print identically.
     */
    override fun toString(): String {
        return "TimelineUpdatedEvent(timeline=$timeline, contentDurationMs=$contentDurationMs)"
    }
}
