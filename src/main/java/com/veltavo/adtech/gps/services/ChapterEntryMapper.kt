/*
 * Builds content items that mark chapter boundaries, either from a raw entry looked up in the
 * chapter list or, for an empty timeline, as a synthetic start of chapter 0.
 */
package com.veltavo.adtech.gps.services

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.Chapter
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ContentItem
import com.veltavo.adtech.core.models.timeline.TimelineEntry.ContentItem.ContentItemType
import com.ralranex.gmss.models.GpsTimelineEntry

internal object ChapterEntryMapper {
    /**
     * The chapter index must be non-null and within chapters, and the event must match a content
     * item type, or this throws.
     */
    internal fun toChapterEntry(raw: GpsTimelineEntry, chapters: List<Chapter>) : ContentItem {
        val index = raw.metadata.chapterIndex!!
        return ContentItem(
            chapter = chapters[index],
            chapterIndex = index,
            type = ContentItemType.values().firstOrNull { it.value == raw.metadata.event }!!,
            triggerTime = MediaPosition(raw.time.trigger),
            intentTime = MediaPosition(raw.time.intent),
            fireTime = MediaPosition(raw.fireTime)
        )
    }

    internal fun buildDummyChapterEntry(dummyChapter: Chapter, dummyTriggerTime: MediaPosition) : ContentItem {
        // Trigger time is the chapter's position, intent time zero and fire time the given time.
        return ContentItem(
            type = ContentItemType.START,
            chapterIndex = 0,
            chapter = dummyChapter,
            triggerTime = dummyChapter.position,
            intentTime = MediaPosition(0),
            fireTime = dummyTriggerTime
        )
    }
}
