/*
 * Holds the per-app settings that buildPlaybackRequest combines with session data to produce a
 * Sonic playback request. Nested types group device, player, Freewheel and debug values. adDebug
 * and freewheelOverrides are var, so they can be set after construction and are read each time a
 * request is built.
 */
package com.veltavo.adtech.pir.sonic

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.FlaggedItem
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

data class SonicPlaybackRequestConfig(
    val platform: PlatformType,
    val siteId: SiteId,
    val productCode: String,
    val appBundle: String,
    val device: Device,
    val videoPlayer: VideoPlayer,
    val adSparxSchemaVersion: String,
    val freewheel: FreewheelConfig,
    val ssaiBeaconingConfig: SsaiBeaconingConfig,
    val interactiveAdCapabilities: List<FlaggedItem>,
    // Debug
    var adDebug: AdDebug? = null,
) {
    /**
     * type uses the device-type enum, separate from the PlatformType value used for the player type
     * and the Freewheel prefix.
     */
    data class Device(
        val language: String,
        val make: String,
        val model: String,
        val os: String,
        val osVersion: String,
        val type: Platform,
    )

    /**
     * hlsVersion is nullable and is copied as-is into the request's streamProvider, so a null here
     * stays null there.
     */
    data class VideoPlayer(
        val hlsVersion: Int?,
        val playerName: String,
        val playerVersion: String,
    )

    /**
     * When set, the mutable freewheelOverrides supplies the request's channelId and
     * channelIdValue; when null, both are left null.
     */
    data class FreewheelConfig(
        val gdpr: Boolean,
        val nielsenDarId: String?,
        var freewheelOverrides: FreewheelOverrides? = null,
    ) {
        data class FreewheelOverrides(
            val overrideKey: String,
            val overrideValue: String,
        )
    }

    /**
     * debugLevel and debugEnabled are passed through unchanged, so a null value stays null in the
     * request.
     */
    data class AdDebug(
        val debugTag: String,
        val debugLevel: Int?,
        val debugEnabled: Boolean?,
    )
}
