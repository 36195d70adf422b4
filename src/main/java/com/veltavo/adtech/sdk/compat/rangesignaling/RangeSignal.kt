/*
 * Defines the ad and chapter range signals, which are sent on as commands. Each signal carries its
 * position in the content and whether it marks the start of its range. isSameBoundary compares
 * signals by identity alone, so signals for the same ad or chapter match even when their offsets
 * or start flags differ.
 */
package com.veltavo.adtech.sdk.compat.rangesignaling

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.Command

internal sealed class RangeSignal : Command {
    abstract val isRangeStart: Boolean

    /**
     * Signals of different kinds never match. Within a kind, only the indices are compared.
     */
    fun isSameBoundary(other: RangeSignal): Boolean {
        return if (this is Ad && other is Ad) {
            this.isSameAdAs(other)
        } else if (this is Chapter && other is Chapter) {
            this.isSameChapterAs(other)
        } else {
            false
        }
    }

    data class Chapter(
        val chapterIndex: Int,
        val timeOffset: MediaPosition,
        override val isRangeStart: Boolean
    ) : RangeSignal() {
        fun isSameChapterAs(other: Chapter): Boolean {
            return this.chapterIndex == other.chapterIndex
        }
    }

    data class Ad(
        val adIndexInBreak: Int,
        val adBreakIndex: Int,
        val timeOffset: MediaPosition,
        override val isRangeStart: Boolean
    ) : RangeSignal() {
        fun isSameAdAs(other: Ad): Boolean {
            // Both indices must match, because adIndexInBreak restarts in every break.
            return this.adBreakIndex == other.adBreakIndex && this.adIndexInBreak == other.adIndexInBreak
        }
    }
}
