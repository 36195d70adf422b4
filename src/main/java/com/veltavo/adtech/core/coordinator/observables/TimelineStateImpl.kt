/*
 * Joins a timeline and a trigger-time cutoff into one TimelineState by handing each interface's
 * members to its wrapped value.
 */
package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.core.coordinator.helpers.TimelineState
import com.veltavo.adtech.core.models.timeline.Timeline2 as Timeline
import com.veltavo.adtech.core.modules.events.TriggerTimeCutoff

internal data class TimelineStateImpl(
    override val timelineInfo: Timeline,
    val setTriggerTimeCutoff: TriggerTimeCutoff
) : TimelineState, Timeline by timelineInfo, TriggerTimeCutoff by setTriggerTimeCutoff
