/*
 * Converts a raw GPS entry into a seek entry, copying its trigger, intent and fire times as media
 * positions.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.timeline.TimelineEntry.SeekEntry
import com.ralranex.gmss.models.GpsTimelineEntry

internal object SeekEntryMapper {
    internal fun toSeekEntry(rawEntry: GpsTimelineEntry) : SeekEntry {
        // An event that matches no seek type throws rather than giving null.
        return SeekEntry(
            seekType = SeekEntry.SeekType.values().firstOrNull { it.value == rawEntry.metadata.event }!!,
            triggerTime = MediaPosition(rawEntry.time.trigger),
            intentTime = MediaPosition(rawEntry.time.intent),
            fireTime = MediaPosition(rawEntry.fireTime),
        )
    }
}
