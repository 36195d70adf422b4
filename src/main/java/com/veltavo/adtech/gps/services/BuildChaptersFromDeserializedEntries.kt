/*
 * Derives chapters from raw GPS entries, one per chapter start entry, and makes a two-day fallback
 * chapter for a timeline without any.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ContentItem.ContentItemType
import com.ralranex.gmss.models.GpsTimelineEntry
import com.ralranex.gmss.models.GpsTimelineEntry.GpsEntryType

internal fun buildChaptersFromDeserializedEntries(
    raw : List<GpsTimelineEntry>,
): List<Chapter> {
    return raw
        .filter {
            // Only chapter start entries count, and among duplicates for one chapter index the
            // first one wins.
            it.metadata.type == GpsEntryType.CHAPTER &&
            it.metadata.event == ContentItemType.START.value
        }
        .distinctBy { it.metadata.chapterIndex }
        .map {
            val chapterId = it.metadata.chapterIndex
            val durationMilliseconds = it.metadata.duration
            val chapterDuration =
                if (chapterId == 0 && durationMilliseconds == 0.0)
                    Duration(172_800_000L) // 2 days
                else
                    Duration(durationMilliseconds!!)
            Chapter(
                MediaPosition(it.time.trigger),
                chapterDuration
            )
        }
}

internal fun buildDummyChapterForEmptyTimeline(
    timeOffset: MediaPosition
): Chapter {
    return Chapter(
        timeOffset,
        Duration(172_800_000L), // 2 days
    )
}
