/*
 * Identifies the current chapter by its index and its own data.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.ads.Chapter

/**
 * Playback is in a content chapter.
 */
interface ChapterPositioned {
    val chapterIndex: Int
    val chapter: Chapter
}
