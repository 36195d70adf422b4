/*
 * Immutable records describing one playback stream: its identifiers and type, an optional pause
 * ad, and a nested metadata record of ids and privacy flags.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.PauseAd

/**
 * Value equality covers every field; pauseAd is null when no ad is attached.
 */
internal data class Stream(
    val pauseAd: PauseAd?,
    val pauseAdMetaData: PauseAdMetadata,
    val playbackId: String,
    val playbackStartType: PlaybackStartType,
    val videoId: String,
    val streamType: StreamType,
    val streamProviderSessionId: String?,
    val clientStreamType: String?,
) {
    data class PauseAdMetadata(
        val freewheelDeviceId: String?,
        val playbackId: String,
        val sessionId: String,
        val editId: String,
        val adId: String?,
        val freewheelDeviceType: String,
        val iabUsbPrivacy: String?,
        val isLimitedAdTracking: Boolean?,
        val adBlockerDetected: Boolean?
    )
}
