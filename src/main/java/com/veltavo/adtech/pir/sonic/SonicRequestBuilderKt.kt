/*
 * Maps the static config, session metadata and per-playback inputs into one
 * SonicPlaybackRequestParameters. Tracking restriction is computed first and feeds both the
 * Freewheel ID and the limitAdTracking flag, so a restricted session gets no Freewheel ID. Boolean
 * values are converted with toInt, and the fields the builder does not fill, such as video, adTag
 * and eidValue, are set to null.
 */
package com.veltavo.adtech.pir.sonic

import com.veltavo.adtech.common.extensions.toInt
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.toInteractiveAdTypes
import com.veltavo.adtech.pir.services.freewheelIdForPlatform
import com.veltavo.adtech.pir.services.isTrackingRestricted
import com.veltavo.adtech.pir.sonic.models.SonicPlaybackRequestParameters

/**
 * storedUserSessionId is compared with the session's userSessionId, and any difference sets
 * newDarId; a null stored ID differs from any non-null session ID. permutiveSegments are joined
 * with commas, so [3, 17] becomes "3,17", and null stays null.
 */
internal fun buildPlaybackRequest(
    config: SonicPlaybackRequestConfig,
    sessionMetadata: SessionMetadata,
    storedUserSessionId: String?,
    isLiveStream: Boolean,
    playbackId: String,
    permutiveSegments: List<Int>?,
    palNonce: String?,
): SonicPlaybackRequestParameters {
    // This is computed once so that freewheelId and limitAdTracking agree. For example, a non-CTV
    // GDPR session without Maave data gets the restricted flag and a null freewheelId.
    val isTrackingRestricted = isTrackingRestricted(sessionMetadata, config.platform.isCtv, config.freewheel.gdpr)
    // Picks the live or VOD flag from the beaconing config by stream type. The result is sent as
    // streamProvider.liveStream.
    val beaconingEnabled = with(config.ssaiBeaconingConfig) { if (isLiveStream) liveEnabled else vodEnabled }
    // This is true for every live stream, but for VOD only when VOD beaconing is off. So for VOD,
    // liveStream and streamPingcodeBeaconEnabled always take opposite values.
    val streamPingcodeBeaconEnabled = with(config.ssaiBeaconingConfig) { isLiveStream || !vodEnabled }
    // adId carries the raw advertising ID even when tracking is restricted; only freewheelId is
    // withheld.
    return SonicPlaybackRequestParameters(
        playerVersion = config.productCode,
        site = config.siteId.value,
        gdpr = config.freewheel.gdpr.toInt(),
        playerType = config.platform.playerType,
        playbackId = playbackId,
        appBundle = config.appBundle,
        sessionId = sessionMetadata.userSessionId,
        advertiser =
            SonicPlaybackRequestParameters.Advertiser(
                adId = sessionMetadata.advertisingId,
                freewheelId =
                    freewheelIdForPlatform(
                        advertisingId = sessionMetadata.advertisingId,
                        platform = config.platform,
                        limitAdTracking = isTrackingRestricted,
                    ),
                newDarId = (storedUserSessionId != sessionMetadata.userSessionId).toInt(),
                limitAdTracking = isTrackingRestricted.toInt(),
                darId = config.freewheel.nielsenDarId,
                interactiveAdTypes = config.interactiveAdCapabilities.toInteractiveAdTypes(),
                dmaIdMaave = sessionMetadata.maave?.dmaId,
                avodMaave = sessionMetadata.maave?.avod,
                channelId = config.freewheel.freewheelOverrides?.overrideKey,
                channelIdValue = config.freewheel.freewheelOverrides?.overrideValue,
                permutiveSegments = permutiveSegments?.joinToString(","),
                palNonce = palNonce,
                eidValue = null,
            ),
        device =
            SonicPlaybackRequestParameters.Device(
                language = config.device.language,
                make = config.device.make,
                model = config.device.model,
                os = config.device.os,
                osVersion = config.device.osVersion,
                type = config.device.type.lowerCaseName,
                player =
                    SonicPlaybackRequestParameters.Device.Player(
                        name = config.videoPlayer.playerName,
                        version = config.videoPlayer.playerVersion,
                    ),
            ),
        video = null,
        streamProvider =
            SonicPlaybackRequestParameters.StreamProvider(
                liveStream = beaconingEnabled.toInt(),
                hlsVersion = config.videoPlayer.hlsVersion,
                streamPingcodeBeaconEnabled = streamPingcodeBeaconEnabled.toInt(),
                adSparxSchemaUrl = config.adSparxSchemaVersion,
            ),
        config =
            SonicPlaybackRequestParameters.Config(
                adTag = null,
                adDebug =
                    config.adDebug?.let { adDebug ->
                        SonicPlaybackRequestParameters.Config.AdDebug(
                            tag = adDebug.debugTag,
                            debug = adDebug.debugEnabled,
                            debugLevel = adDebug.debugLevel,
                            beconAlways = null,
                            test = null,
                            adTech = null,
                        )
                    },
            ),
    )
}
