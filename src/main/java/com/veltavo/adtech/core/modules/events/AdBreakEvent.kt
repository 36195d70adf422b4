/*
 * Defines the three ad-break player events as a sealed hierarchy, so a when over AdBreakEvent must
 * cover all three. Each case wraps an AdBreakEventData holding the break and its identity, and a
 * StreamEventData holding position and stream info. timestamp and streamInfo come from the stream
 * part, and every other property is forwarded to the break data. Each case has a fixed name and
 * formats itself through EventFormatter.breakToString.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.AdBreak

sealed class AdBreakEvent : PlayerEvent(), AdEventKind.AdBreakKind, EventPayload {
    /**
     * The internal constructor keeps creation inside this module. The generated equals, hashCode
     * and copy use only data and streamEventData, and the class must match, so two cases built
     * from equal parts are still unequal.
     */
    data class AdBreakWillStart internal constructor(val data: AdBreakEventData, val streamEventData: StreamEventData) : AdBreakEvent() {
        /**
         * Every getter here reads its source again on each access instead of storing a copy of the
         * value.
         */
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        /**
         * This is a body property, so it stays out of equals, hashCode and copy. It is the only
         * value that differs between the three cases.
         */
        override val name = "ad-break-will-start"
        /**
         * Replaces the generated data class toString, so logs show the formatter's layout rather
         * than the raw fields.
         */
        override fun toString() = EventFormatter.breakToString(this)

        override val streamInfo: StreamInfo
            get() = streamEventData.streamInfo

        override val adBreakIndex: Int
            get() = data.adBreakIndex

        /**
         * This is an empty string, not null, when the coordinator data has no asset id, because
         * AdBreakEventData applies orEmpty.
         */
        override val assetId: String
            get() = data.assetId

        override val videoId: String
            get() = data.videoId

        override val streamProviderSessionId: String
            get() = data.streamProviderSessionId

        override val streamId: String
            get() = data.streamId

        override val playbackInfo: PlaybackStartType
            get() = data.playbackInfo

        override val streamType: StreamType
            get() = data.streamType

        override val eventId: String
            get() = data.eventId
    }

    /**
     * Same forwarding as AdBreakWillStart, and only name tells it apart.
     */
    data class AdPodStarted internal constructor(val data: AdBreakEventData, val streamEventData: StreamEventData) : AdBreakEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        /**
         * Body property, not part of equals or copy.
         */
        override val name = "ads-pod-started"
        override fun toString() = EventFormatter.breakToString(this)

        override val streamInfo: StreamInfo
            get() = streamEventData.streamInfo

        override val adBreakIndex: Int
            get() = data.adBreakIndex

        override val assetId: String
            get() = data.assetId

        override val videoId: String
            get() = data.videoId

        override val streamProviderSessionId: String
            get() = data.streamProviderSessionId

        override val streamId: String
            get() = data.streamId

        override val playbackInfo: PlaybackStartType
            get() = data.playbackInfo

        override val streamType: StreamType
            get() = data.streamType

        override val eventId: String
            get() = data.eventId
    }

    /**
     * Same shape again, and only name differs from the other two cases.
     */
    data class AdPodEnded internal constructor(val data: AdBreakEventData, val streamEventData: StreamEventData) : AdBreakEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        /**
         * Fixed name, outside equals and copy like the others.
         */
        override val name = "ads-pod-ended"
        override fun toString() = EventFormatter.breakToString(this)

        override val streamInfo: StreamInfo
            get() = streamEventData.streamInfo

        override val adBreakIndex: Int
            get() = data.adBreakIndex

        override val assetId: String
            get() = data.assetId

        override val videoId: String
            get() = data.videoId

        /**
         * Like streamId and assetId, this is empty rather than null when the coordinator data
         * lacks a value.
         */
        override val streamProviderSessionId: String
            get() = data.streamProviderSessionId

        override val streamId: String
            get() = data.streamId

        override val playbackInfo: PlaybackStartType
            get() = data.playbackInfo

        override val streamType: StreamType
            get() = data.streamType

        override val eventId: String
            get() = data.eventId
    }
}
