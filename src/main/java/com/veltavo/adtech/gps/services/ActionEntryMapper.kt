/*
 * Turns a raw GPS timeline entry into an action entry bound to its ad break and ad, matching the
 * entry's event against the action types' values. Out-of-range indices fall back to built values
 * instead of failing.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ActionEntry
import com.ralranex.gmss.models.GpsTimelineEntry

internal object ActionEntryMapper {
    internal fun toActionEntry(rawEntry: GpsTimelineEntry, adBreaks: List<AdBreak>) : ActionEntry? {
        // An event that matches no action type gives null, so the caller can skip the entry.
        val action = ActionEntry.ActionType.values().firstOrNull { it.value == rawEntry.metadata.event } ?: return null
        return buildActionEntry(rawEntry, adBreaks, action)
    }

    internal fun buildActionEntry(
        rawEntry: GpsTimelineEntry,
        adBreaks: List<AdBreak>,
        action: ActionEntry.ActionType
    ) : ActionEntry {
        // Both indices must be present; a null one throws here.
        val adBreakIndex = rawEntry.metadata.adBreakIndex!!
        val adIndex = rawEntry.metadata.adIndex!!
        val adBreak = if (adBreakIndex in adBreaks.indices) adBreaks[adBreakIndex] else TimelineEntryMapper.buildUnknownAdBreak(rawEntry, adBreakIndex)
        // A missing ad is built from the break's duration and start position; for a fallback break
        // that duration is zero.
        val ad = if (adIndex in adBreak.ads.indices) adBreak.ads[adIndex] else LinearAd(adBreak.duration, adBreak.startPosition)
        return ActionEntry(
            actionType = action,
            adBreakIndex = adBreakIndex,
            sequenceNumber = adIndex,
            ad = ad,
            adBreak = adBreak,
            triggerTime = MediaPosition(rawEntry.time.trigger),
            intentTime = MediaPosition(rawEntry.time.intent),
            fireTime = MediaPosition(rawEntry.fireTime)
        )
    }
}
