/*
 * Maps a raw entry to an action entry by its metadata action rather than its event, reusing
 * ActionEntryMapper's break and ad lookup.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ActionEntry
import com.ralranex.gmss.models.GpsTimelineEntry

internal object ActionTypeEntryMapper {
    internal fun toActionTypeEntry(rawEntry: GpsTimelineEntry, adBreaks: List<AdBreak>) : ActionEntry? {
        // COMPLETE is excluded, so that action gives null.
        val action = ActionEntry.ActionType.values()
            .filterNot { it == ActionEntry.ActionType.COMPLETE }
            .firstOrNull { it.value == rawEntry.metadata.action } ?: return null
        return ActionEntryMapper.buildActionEntry(rawEntry, adBreaks, action)
    }
}
