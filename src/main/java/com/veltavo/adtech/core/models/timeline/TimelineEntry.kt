/*
 * Models the playback service's timeline as four kinds of entry that share three times: when an
 * entry triggers, when it was meant to happen, and when it is reported. Every kind takes its
 * position from the trigger time. Only an ad break start stretches past its position, so code that
 * needs the span an entry covers reads endPosition. Because the interface is sealed, a when over
 * an entry handles the four kinds exhaustively.
 */
package com.veltavo.adtech.core.models.timeline

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.Chapter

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

    /** Where what the entry marks ends: its position, or the end of the break a break start opens. */
    val endPosition: MediaPosition
        get() = position

    /**
     * The start or completion of an ad break.
     */
    data class AdBreakEntry(
        val adBreakEntryType: AdBreakEntryType,
        val adBreakIndex: Int,
        val sequenceNumber: Int,
        val adBreak: AdBreak,
        override val triggerTime: MediaPosition,
        override val intentTime: MediaPosition,
        override val fireTime: MediaPosition,
    ) : TimelineEntry {
        /**
         * For the START entry of a break at 600s lasting 60s this is 660s; for a COMPLETE entry it
         * is the entry's own position.
         */
        override val endPosition: MediaPosition
            get() = if (adBreakEntryType == AdBreakEntryType.START) adBreak.startPosition + adBreak.duration else position

        /**
         * Each type carries a lowercase text value alongside its enum name.
         */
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
        val chapter: Chapter,
        override val triggerTime: MediaPosition,
        override val intentTime: MediaPosition,
        override val fireTime: MediaPosition,
    ) : TimelineEntry {
        /**
         * Chapter entries mark starts and completions as break entries do, but their endPosition
         * stays at their own position.
         */
        enum class ContentItemType(val value: String) {
            START("start"),
            COMPLETE("complete"),
        }
    }

    /**
     * A tracking action of one ad of a break (its start, a quartile, its completion).
     */
    data class ActionEntry(
        val actionType: ActionType,
        val adBreakIndex: Int,
        val sequenceNumber: Int,
        val ad: com.veltavo.adtech.core.models.ads.LinearAd,
        val adBreak: AdBreak,
        override val triggerTime: MediaPosition,
        override val intentTime: MediaPosition,
        override val fireTime: MediaPosition,
    ) : TimelineEntry {
        /**
         * The quartile values are written as single lowercase words, such as firstquartile.
         */
        enum class ActionType(val value: String) {
            START("start"),
            IMPRESSION("impression"),
            FIRST_QUARTILE("firstquartile"),
            MIDPOINT("midpoint"),
            THIRD_QUARTILE("thirdquartile"),
            COMPLETE("complete"),
        }
    }

    /**
     * The start or completion of the playback itself.
     */
    data class SeekEntry(
        val seekType: SeekType,
        override val triggerTime: MediaPosition,
        override val intentTime: MediaPosition,
        override val fireTime: MediaPosition,
    ) : TimelineEntry {
        /**
         * Seek entries carry only their type and their three times, with no break, ad or chapter.
         */
        enum class SeekType(val value: String) {
            START("start"),
            COMPLETE("complete"),
        }
    }
}
