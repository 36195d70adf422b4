/*
 * Serializable model of one forecast entry whose nested parts all have defaults, so partial JSON
 * still decodes; the Metadata helpers let callers filter entries without null checks on the
 * indexes.
 */
package com.ralranex.gmss.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of the forecast timeline: when it fires (seconds) and what it marks (the start or end
 * of an ad break, an ad, a chapter, a beacon or a playback action).
 */
@Serializable
data class GpsTimelineEntry(
    val time: Time = Time(),
    val fireTime: Double = 0.0,
    val metadata: Metadata = Metadata(),
) {
    /**
     * Both values default to 0.0 when the key is absent.
     */
    @Serializable
    data class Time(
        val trigger: Double = 0.0,
        val intent: Double = 0.0,
    )

    /**
     * All fields are nullable and default to null; isValid, for one, is false both for a missing
     * adBreakIndex and for a negative one such as -1.
     */
    @Serializable
    data class Metadata(
        val type: GpsEntryType? = null,
        val event: String? = null,
        val adBreakIndex: Int? = null,
        val sequenceNumber: Int? = null,
        /** The ad an ad or beacon entry points at, within its break. */
        val adIndex: Int? = null,
        /** The tracking action a beacon entry fires (a quartile, for one). */
        val action: String? = null,
        val chapterIndex: Int? = null,
        val duration: Double? = null,
    ) {
        /** An ad break entry that points at an ad break. */
        val isValid: Boolean get() = adBreakIndex != null && adBreakIndex >= 0

        /** A chapter entry that points at a chapter. */
        val isChapterValid: Boolean get() = chapterIndex != null && chapterIndex >= 0

        /** The entry opens its range; the matching "complete" entry closes it. */
        val isActive: Boolean get() = event == EVENT_START
    }

    /**
     * SerialName maps the camelCase JSON strings, such as adBreak, onto these constants.
     */
    @Serializable
    enum class GpsEntryType {
        @SerialName("adBreak") AD_BREAK,
        @SerialName("ad") AD,
        @SerialName("chapter") CHAPTER,
        @SerialName("beacon") BEACON,
        @SerialName("playback") PLAYBACK,
    }

    companion object {
        /**
         * Compared by exact string match in isActive, so case matters.
         */
        const val EVENT_START = "start"
    }
}
