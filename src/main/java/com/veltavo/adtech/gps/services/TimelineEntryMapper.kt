/*
 * Maps raw GPS entries into ad break entries tied to the parsed breaks, and builds the fallback
 * break used here and by ActionEntryMapper when an index has no match.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.AdBreak.AdBreakType
import com.veltavo.adtech.core.models.ads.AdBreak.AdBreakTargeting
import com.veltavo.adtech.core.models.timeline.TimelineEntry.AdBreakEntry
import com.ralranex.gmss.models.GpsTimelineEntry

internal object TimelineEntryMapper {
    internal fun toTimelineEntry(rawEntry: GpsTimelineEntry, adBreaks: List<AdBreak>) : AdBreakEntry {
        // Break index, sequence number and a matching entry type are required, and a missing one
        // throws; an out-of-range index only falls back.
        val index = rawEntry.metadata.adBreakIndex!!
        return AdBreakEntry(
            adBreakEntryType = AdBreakEntry.AdBreakEntryType.values().firstOrNull { it.value == rawEntry.metadata.event }!!,
            adBreakIndex = index,
            sequenceNumber = rawEntry.metadata.sequenceNumber!!,
            adBreak = if (index in adBreaks.indices) adBreaks[index] else buildUnknownAdBreak(rawEntry, index),
            triggerTime = MediaPosition(rawEntry.time.trigger),
            intentTime = MediaPosition(rawEntry.time.intent),
            fireTime = MediaPosition(rawEntry.fireTime),
        )
    }

    internal fun buildUnknownAdBreak(rawEntry: GpsTimelineEntry, breakIndex: Int) : AdBreak {
        // The fallback has no ads, zero duration and starts at the entry's trigger time; index 3
        // gives ids unknown-3 and unknown-type-3.
        return AdBreak(
            id = "unknown-$breakIndex",
            ads = emptyList(),
            duration = Duration(0),
            startPosition = MediaPosition(rawEntry.time.trigger),
            type = AdBreakType.UNKNOWN,
            targeting = AdBreakTargeting(emptyList(), emptyList()),
            typeId = "unknown-type-$breakIndex"
        )
    }
}
