/*
 * Chapter event schema: the start, completion or skip of a chapter, with its index, its duration
 * and whether the playhead is in an ad.
 */
package com.veltavo.adtech.eventstreams.schema

import com.veltavo.adtech.common.Duration

/**
 * A chapter of the content started, completed or was skipped.
 */
interface StreamEndEvent : EventSchema {
    val type: ChapterEventType

    fun adType(): String
    fun chapterIndex(): Int
    fun chapterDuration(): Duration

    enum class ChapterEventType {
        START,
        COMPLETE,
        SKIP,
    }
}
