/*
 * Holds the break-level data shared by the AdBreakEvent cases: the break, its index, ad count and
 * duration. It also keeps coordinator data, from which event, playback, video and stream identity
 * are read through getters. Nullable coordinator ids are turned into empty strings, so the
 * AdEventKind views never see null.
 */
package com.veltavo.adtech.core.modules.events

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.AdBreak

data class AdBreakEventData internal constructor(
    internal val coordinatorEventData: CoordinatorEventData,
    override val adBreak: AdBreak,
    val adsTotalInBreak: Int,
    override val adBreakIndex: Int,
    val duration: Duration,
) : AdEventKind.AdBreakKind, AdEventKind {
    override val eventId: String
        get() = coordinatorEventData.eventId

    override val playbackInfo: PlaybackStartType
        get() = coordinatorEventData.playbackInfo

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
