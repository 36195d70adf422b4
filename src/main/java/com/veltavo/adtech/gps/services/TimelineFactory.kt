package com.veltavo.adtech.gps.services

import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.ralranex.gmss.models.GpsTimelineEntry

/**
 * Creates a timeline entry from a GPS timeline entry, or null for an unsupported entry type
 * @param raw - the GPS timeline entry
 * @param adBreaks - list of AdBreaks for lookup
 * @param chapters - the list of chapters for lookup
 */
fun createTimeline(
    raw: GpsTimelineEntry,
    adBreaks: List<AdBreak>,
    chapters: List<Chapter>,
): TimelineEntry? = when (raw.metadata.type) {
    // Beacon and ad entries share the same ad break list, so both resolve against the breaks
    // mapped from the same ad session.
    GpsTimelineEntry.GpsEntryType.BEACON -> ActionTypeEntryMapper.toActionTypeEntry(raw, adBreaks)
    GpsTimelineEntry.GpsEntryType.AD -> ActionEntryMapper.toActionEntry(raw, adBreaks)
    GpsTimelineEntry.GpsEntryType.PLAYBACK -> SeekEntryMapper.toSeekEntry(raw)
    GpsTimelineEntry.GpsEntryType.AD_BREAK -> TimelineEntryMapper.toTimelineEntry(raw, adBreaks)
    // Chapter entries look up the chapter list, not ad breaks. Any other entry type maps to null
    // and is dropped by the caller.
    GpsTimelineEntry.GpsEntryType.CHAPTER -> ChapterEntryMapper.toChapterEntry(raw, chapters)
    else -> null
}
