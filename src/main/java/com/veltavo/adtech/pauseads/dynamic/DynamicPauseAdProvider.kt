package com.veltavo.adtech.pauseads.dynamic

import com.veltavo.adtech.adsparx.services.AdSparxModelMapper
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.ads.PauseAd
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdProvider
import com.veltavo.adtech.pauseads.domain.interactor.Stream
import com.ralranex.gmss.DynamicAdFetcher

/**
 * Pause ad source backed by DynamicAdFetcher. It returns a single PauseAd, or null when none is
 * available.
 */
internal class DynamicPauseAdProvider(
    private val dynamicAdFetcher: DynamicAdFetcher
) : PauseAdProvider {
    override suspend fun loadPauseAd(
        streamPosition: MediaPosition,
        pauseAdMetaData: Stream.PauseAdMetadata
    ): PauseAd? {

        // A failed fetch becomes null through getOrNull instead of throwing. An empty list, or a
        // list with no matching ad, also gives null. Only the first ad typed "pause" or untyped is
        // mapped, and any further ads are dropped.
        return dynamicAdFetcher.intake(
            type = DynamicAdFetcher.AdType.PAUSE_AD, // the type of ad the request is fetching
            position = DynamicAdFetcher.Position.Offset(
                positionMs = streamPosition.millis,
            ), // the position in the stream that the request is fetching ads for
            session = DynamicAdFetcher.Session( // encapsulates the info about the playback session and the content being played
                editId = pauseAdMetaData.editId,
                playbackId = pauseAdMetaData.playbackId,
                sessionId = pauseAdMetaData.sessionId,
            ),
            device = DynamicAdFetcher.Device( // encapsulates the info about the playback device
                adId = pauseAdMetaData.adId, // the device's ad ID
                freewheelDeviceId = pauseAdMetaData.freewheelDeviceId,
                freewheelDeviceType = pauseAdMetaData.freewheelDeviceType,
                iabUsPrivacyString = pauseAdMetaData.iabUsbPrivacy,
                isLimitedAdTracking = pauseAdMetaData.isLimitedAdTracking ?: false,
                isAdBlockerDetected = pauseAdMetaData.adBlockerDetected // whether the playback app detects an ad blocker
            )
        ).getOrNull()
            // an ad without a type is treated as a pause ad
            ?.firstOrNull { it.type == "pause" || it.type == null }
            ?.let { ad ->
                with(AdSparxModelMapper) { ad.toPauseAd() }
            }
    }
}
