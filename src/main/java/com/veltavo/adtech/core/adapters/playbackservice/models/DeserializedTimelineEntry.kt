/*
 * Models one forecast timeline entry: an event, where it sits in stream and content time, and the
 * time at which it triggers. Event tags its kind with a Schema constant and keeps action and type
 * as strings. Its break and ad counters, position and duration are nullable and default to null.
 */
package com.veltavo.adtech.core.adapters.playbackservice.models

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class DeserializedTimelineEntry(
    @SerializedName("event") val event: Event,
    @SerializedName("time") val time: Time,
    @SerializedName("triggerTime") val triggerTime: Double
) {
    @Keep
    enum class Type {
        /**
         * The JSON spellings differ from the constant names, for example firstquartile for
         * FIRST_QUARTILE.
         */
        @SerializedName("slotImpression") SLOT_IMPRESSION,
        @SerializedName("impression") IMPRESSION,
        @SerializedName("firstquartile") FIRST_QUARTILE,
        @SerializedName("midpoint") MIDPOINT
    }

    @Keep
    data class Time(
        @SerializedName("streamPosition") val streamPosition: Double,
        @SerializedName("contentPosition") val contentPosition: Double
    )

    @Keep
    data class Event(
        @SerializedName("schema") val schema: Schema,
        @SerializedName("action") val action: String,
        @SerializedName("type") val type: String? = null,
        @SerializedName("adBreakIndex") val adBreakIndex: Int? = null,
        @SerializedName("adsTotalInBreak") val adsTotalInBreak: Int? = null,
        @SerializedName("adIndexInBreak") val adIndexInBreak: Int? = null,
        @SerializedName("position") val position: Int? = null,
        @SerializedName("duration") val duration: Double? = null,

    )

    @Keep
    enum class Schema {
        @SerializedName("ad") AD,
        @SerializedName("adBreak") AD_BREAK,
        @SerializedName("beacon") BEACON,
        @SerializedName("chapter") CHAPTER,
        @SerializedName("playback") PLAYBACK
    }

}
