/*
 * Defines the per-ad player events (started, click, ended, midpoint, third quartile, first
 * quartile) as a sealed hierarchy, so a when over AdEvent must handle all six. Each case wraps an
 * AdEventData for the ad and its break, and a StreamEventData for position and stream info.
 * timestamp and streamInfo come from the stream part. The ad, break, indices and identity fields
 * are forwarded to the data part on each read. Cases differ only in their fixed name, and each
 * formats itself through EventFormatter.adToString.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak

sealed class AdEvent : PlayerEvent(), AdEventKind.AdKind, EventPayload {
    /**
     * The internal constructor keeps creation inside this module. equals, hashCode and copy use
     * only data and streamEventData, and because the class must match, a case never equals another
     * case built from the same parts.
     */
    data class AdStarted internal constructor(val data: AdEventData, val streamEventData: StreamEventData) : AdEvent() {
        /**
         * Position comes from streamEventData, not the ad data, so events about the same ad can
         * differ here.
         */
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        override val ad: LinearAd
            get() = data.ad
        /**
         * A body property, so it stays out of equals, hashCode and copy. It is the only value that
         * differs between the six cases.
         */
        override val name = "ads-ad-started"
        /**
         * Overrides the generated data class toString with the shared ad formatter.
         */
        override fun toString() = EventFormatter.adToString(this)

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

        /**
         * Forwarded from AdEventData like the other identity fields. Only AdEvent cases carry it,
         * and AdBreakEvent cases do not.
         */
        override val adIndex: Int
            get() = data.adIndex

        /**
         * This is a getter, so each read goes back to data and returns whatever it holds at call
         * time.
         */
        override val eventId: String
            get() = data.eventId
    }

    /**
     * Same two wrapped parts and the same forwarding as AdStarted, and only name differs.
     */
    data class AdClick internal constructor(val data: AdEventData, val streamEventData: StreamEventData) : AdEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        override val ad: LinearAd
            get() = data.ad
        /**
         * Fixed name for this case, kept out of equality.
         */
        override val name = "ads-click"
        override fun toString() = EventFormatter.adToString(this)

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

        override val adIndex: Int
            get() = data.adIndex

        override val eventId: String
            get() = data.eventId
    }

    /**
     * Same structure as AdStarted, and both are built from the same two parts.
     */
    data class AdEnded internal constructor(val data: AdEventData, val streamEventData: StreamEventData) : AdEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        override val ad: LinearAd
            get() = data.ad
        /**
         * Fixed name, and the only field that sets this case apart.
         */
        override val name = "ads-ad-ended"
        override fun toString() = EventFormatter.adToString(this)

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

        /**
         * Read from data on each access, like adBreakIndex above.
         */
        override val adIndex: Int
            get() = data.adIndex

        override val eventId: String
            get() = data.eventId
    }

    /**
     * Same forwarding as the other cases, with its own name.
     */
    data class Midpoint internal constructor(val data: AdEventData, val streamEventData: StreamEventData) : AdEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        override val ad: LinearAd
            get() = data.ad
        /**
         * Outside equals and copy, like every name here.
         */
        override val name = "ads-midpoint"
        override fun toString() = EventFormatter.adToString(this)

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

        override val adIndex: Int
            get() = data.adIndex

        override val eventId: String
            get() = data.eventId
    }

    /**
     * Same shape, and equal parts still do not make it equal to another case, because the class
     * differs.
     */
    data class ThirdQuartile internal constructor(val data: AdEventData, val streamEventData: StreamEventData) : AdEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        override val ad: LinearAd
            get() = data.ad
        /**
         * Fixed name for this case.
         */
        override val name = "ads-thirdquartile"
        override fun toString() = EventFormatter.adToString(this)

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

        override val adIndex: Int
            get() = data.adIndex

        override val eventId: String
            get() = data.eventId
    }

    /**
     * Declared last, but declaration order has no effect on how a when over AdEvent matches.
     */
    data class FirstQuartile internal constructor(val data: AdEventData, val streamEventData: StreamEventData) : AdEvent() {
        override val timestamp: MediaPosition
            get() = streamEventData.timestamp
        override val adBreak: AdBreak
            get() = data.adBreak
        override val ad: LinearAd
            get() = data.ad
        /**
         * Fixed name, and the only value that differs from ThirdQuartile and Midpoint.
         */
        override val name = "ads-firstquartile"
        override fun toString() = EventFormatter.adToString(this)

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

        override val adIndex: Int
            get() = data.adIndex

        /**
         * Forwarded from data on each read, like every identity field in these cases.
         */
        override val eventId: String
            get() = data.eventId
    }
}
