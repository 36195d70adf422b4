/*
 * Bundles one ad, its break and both of their indexes with the coordinator data of the event, and
 * serves the identity fields of AdKind by reading that data on every access. The constructor is
 * internal, so only this module creates these events.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.LinearAd
import com.veltavo.adtech.core.models.ads.AdBreak

/**
 * Per-ad data shared by the ad events; like [AdBreakEventData], the identity fields read through
 * to coordinatorEventData.
 */
data class AdEventData internal constructor(
    internal val coordinatorEventData: CoordinatorEventData,
    override val adBreak: AdBreak,
    override val adBreakIndex: Int,
    override val ad: LinearAd,
    override val adIndex: Int,
) : AdEventKind.AdKind {
    override val eventId: String
        get() = coordinatorEventData.eventId

    override val playbackInfo: PlaybackStartType
        get() = coordinatorEventData.playbackInfo

    /**
     * A missing asset id reads as an empty string, never null; the same holds for the stream
     * provider session id and the stream id below.
     */
    override val assetId: String
        get() = coordinatorEventData.assetId.orEmpty()

    override val videoId: String
        get() = coordinatorEventData.videoId

    override val streamProviderSessionId: String
        get() = coordinatorEventData.streamProviderSessionId.orEmpty()

    override val streamId: String
        get() = coordinatorEventData.streamId.orEmpty()

    override val streamType: StreamType
        get() = coordinatorEventData.streamType
}
