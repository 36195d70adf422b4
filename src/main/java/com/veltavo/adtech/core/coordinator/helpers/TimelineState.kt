/*
 * Combines a Timeline2 with a trigger-time cutoff and adds alias getters: timeline returns
 * timelineInfo, timelineEntries returns this object's own entries, and endPosition returns the
 * cutoff's cap.
 */
package com.veltavo.adtech.core.coordinator.helpers

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.coordinator.observables.TimelineStateImpl
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.events.TriggerTimeCutoff

/**
 * The timeline the coordinator works with, and the cap up to which its entries may trigger.
 */
interface TimelineState : Timeline2, TriggerTimeCutoff {
    val timelineInfo: Timeline2

    val timeline: Timeline2
        get() = timelineInfo

    val timelineEntries: List<TimelineEntry>
        get() = entries

    /** No entry after this position triggers; null when there is no cap. */
    val endPosition: MediaPosition?
        get() = triggerTimeCap

    /**
     * Each call builds a new TimelineStateImpl with an empty timeline and an empty cutoff.
     */
    companion object {
        /** No timeline, no cap. */
        fun empty(): TimelineState = TimelineStateImpl(Timeline2.empty(), TriggerTimeCutoff.empty())
    }
}
