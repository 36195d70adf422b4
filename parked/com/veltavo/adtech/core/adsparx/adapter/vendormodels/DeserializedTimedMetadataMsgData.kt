/*
 * Holds one timed-metadata message about an ad break as immutable values: ids for the playback,
 * correlation, video, tenant and break, the break's phase, its duration and time offset, a pdt
 * string, a data URL and a list of per-ad events. Each property and enum constant carries @w_2
 * with a string key, which for properties comes from the private constants in the companion.
 */
package com.veltavo.adtech.core.adsparx.adapter.vendormodels

import ai.w_2
import androidx.annotation.Keep

@Keep
data class DeserializedTimedMetadataMsgData(
    @w_2(PLAYBACK_ID)
    val playbackId: String,

    @w_2(CORRELATION_ID)
    val correlationId: String,

    @w_2(VIDEO_ID)
    val videoId: String,

    @w_2(TENANT_ID)
    val tenantId: String,

    @w_2(BREAK_ID)
    val breakId: String,

    @w_2(BREAK_EVENT)
    val breakEvent: BreakEvent,

    @w_2(BREAK_DURATION)
    val breakDuration: Float,

    @w_2(TIME_OFFSET)
    val timeOffset: Float,

    @w_2(PDT)
    val pdt: String,

    @w_2(DATA_URL)
    val dataUrl: String,

    @w_2(AD_EVENTS)
    val adEvents: List<AdEvent>
) {
    @Keep
    enum class BreakEvent {
        @w_2("start")
        START,
        @w_2("progress")
        PROGRESS,
        @w_2("end")
        END,
    }

    /**
     * One ad inside the break, giving whether it starts or ends, its index and its duration as a
     * Float.
     */
    @Keep
    data class AdEvent(
        @w_2(EVENT)
        val event: Event,

        @w_2(AD_INDEX)
        val index: Int,

        @w_2(DURATION)
        val duration: Float
    ) {
        @Keep
        enum class Event {
            @w_2("start")
            START,
            @w_2("end")
            END
        }
    }

    companion object {
        private const val PLAYBACK_ID = "playbackId"
        private const val CORRELATION_ID = "correlationId"
        private const val VIDEO_ID = "videoId"
        private const val TENANT_ID = "tenantId"
        private const val BREAK_ID = "breakId"
        private const val BREAK_EVENT = "breakEvent"
        private const val BREAK_DURATION = "breakDuration"
        private const val TIME_OFFSET = "timeOffset"
        private const val PDT = "pdt"
        private const val DATA_URL = "dataUrl"
        private const val AD_EVENTS = "adEvents"
        private const val EVENT = "event"
        private const val AD_INDEX = "adIndex"
        private const val DURATION = "duration"
    }
}
