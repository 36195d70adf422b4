package com.veltavo.adtech.core.models.timeline

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak2
import com.veltavo.adtech.core.models.ads.Chapter2

/**
 * An entry of the stream timeline from the playback service: something that happens at a stream
 * position.
 */
sealed interface TimelineEntry {
    /** When the entry triggers in the stream. */
    val triggerTime: MediaPosition

    /** When the service meant it to happen. */
    val intentTime: MediaPosition

    /** When it is to be reported. */
    val fireTime: MediaPosition

    /** The stream position of the entry: its trigger time. */
    val position: MediaPosition
        get() = triggerTime

    /**
     * The start or completion of an ad break.
     */
    data class AdBreakEntry(
        val adBreakEntryType: AdBreakEntryType,
        val adBreakIndex: Int,
        val sequenceNumber: Int,
        val adBreak: AdBreak2,
        override val triggerTime: MediaPosition,
        override val intentTime: MediaPosition,
        override val fireTime: MediaPosition,
    ) : TimelineEntry {
        enum class AdBreakEntryType(val value: String) {
            START("start"),
            COMPLETE("complete"),
        }
    }

    /**
     * The start or end of a content chapter.
     */
    data class ContentItem(
        val type: ContentItemType,
        val chapterIndex: Int,
        val chapter: Chapter2,
        override val triggerTime: MediaPosition,
        override val intentTime: MediaPosition,
        override val fireTime: MediaPosition,
    ) : TimelineEntry {
        enum class ContentItemType(val value: String) {
            START("start"),
            COMPLETE("complete"),
        }
    }
}
