/*
 * Defines chapter events as one sealed family, with ChapterStarted as its only member.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.Chapter

/**
 * Chapter events: the playhead reached a content chapter's start.
 */
sealed class ChapterEvents : PlayerEvent(), CoordinatorEvent.ChapterEvent, EventPayload {

    data class ChapterStarted internal constructor(
        val data: CoordinatorEventData,
        override val chapterIndex: Int,
        override val chapter: Chapter,
        val streamEventData: StreamEventData
    ) : ChapterEvents(), CoordinatorEvent by data {
        /**
         * The name is fixed and also opens the event's log text.
         */
        override val name = "chapter-started"
        /**
         * The duration comes from the chapter, and the timestamp and stream info from the stream
         * event data; the CoordinatorEvent members not overridden here are forwarded to data.
         */
        override val duration: Duration
            get() = chapter.duration
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val streamInfo: StreamInfo
            get() = streamEventData.streamInfo

        /**
         * Prints as, for example, chapter-started: 2 followed by the chapter and then its
         * timestamp.
         */
        override fun toString(): String = "$name: $chapterIndex $chapter at $timestamp"
    }
}
