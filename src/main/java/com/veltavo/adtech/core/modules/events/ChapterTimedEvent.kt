/*
 * Requires a name, a chapter index and that chapter's duration, nothing else.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration

/**
 * An event at a content chapter: which chapter and how long it runs.
 */
interface ChapterTimedEvent {
    val name: String
    val chapterIndex: Int
    val duration: Duration
}
