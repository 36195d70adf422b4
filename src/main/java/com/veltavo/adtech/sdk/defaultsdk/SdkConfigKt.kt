/*
 * Converts SdkConfig and its nested feature configs into module config types as plain mappings,
 * with no checks and no defaults beyond the literal values in toModel. The SSAI, Comscore and
 * Kantar converters each read one nested config plus the caller's arguments, while toModel reads
 * the whole SdkConfig and calls toSsaiBeaconingConfig for its beaconing block.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.core.models.FlaggedItem
import com.veltavo.adtech.pir.sonic.SonicPlaybackRequestConfig
import com.veltavo.adtech.sdk.kantar.KantarConfig
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

/**
 * The app's SDK config turned into the settings each module takes. The SDK names itself to the
 * vendors with [SdkConfig.AppInfo]: its source string is the player name, its version the player
 * version.
 */
internal fun SdkConfig.ClientConfig.toSsaiBeaconingConfig() = SsaiBeaconingConfig(vodEnabled, liveEnabled)

/**
 * Each ComScoreConfig field is copied by name; only playerName comes from appInfo, as its
 * appSource, and platform and siteId are taken from the arguments, so a caller may pass values
 * other than the SdkConfig's platform and siteIdentifier.
 */
internal fun SdkConfig.SdkFeatures.ComScoreConfig.toComscoreMetadata(
    platform: PlatformType,
    appInfo: SdkConfig.AppInfo,
    siteId: SiteId,
) = ComscoreMetadata(
    appVersion = appVersion,
    clientNumber = clientNumber,
    enableValidationMode = enableValidationMode,
    platform = platform,
    playerName = appInfo.appSource,
    projectId = projectId,
    publisherId = publisherId,
    publisherName = publisherName,
    site = site,
    subSite = subSite,
    vSite = vSite,
    stationCodeMap = stationCodeMap,
    siteId = siteId,
)

/**
 * deviceCategoryId goes across unchanged while deviceId and sampleMarketId do not; the result
 * still has to pass KantarCompat.createKantarClientConfig before a Kantar module is built.
 */
internal fun SdkConfig.SdkFeatures.KantarConfig.toKantarCompatConfig(appName: String, playerName: String) = KantarConfig(
    siteName = site.siteName,
    streamTypeVod = site.streamTypeVod,
    streamTypeLive = site.streamTypeLive,
    market = site.market,
    appName = appName,
    playerName = playerName,
    deviceCategoryId = deviceCategoryId,
)

/**
 * The Sonic playback request settings: the app's bundle and version, the device, the SDK as the
 * player, FreeWheel's DAR id (no GDPR flag is configured), SSAI beaconing, and BrightLine as an
 * interactive ad type when it is on. No AdSparx schema URL is configured, so it is sent empty.
 */
internal fun SdkConfig.toModel() = SonicPlaybackRequestConfig(
    platform = platform,
    siteId = siteIdentifier,
    productCode = appVersion,
    appBundle = applicationId,
    device = SonicPlaybackRequestConfig.Device(
        language = deviceInfo.language,
        make = deviceInfo.deviceManufacturer,
        model = deviceInfo.deviceModel,
        os = deviceInfo.os,
        osVersion = deviceInfo.apiVersion,
        type = deviceType,
    ),
    videoPlayer = SonicPlaybackRequestConfig.VideoPlayer(null, sdkInfo.appSource, sdkInfo.appVersion),
    adSparxSchemaVersion = "",
    freewheel = SonicPlaybackRequestConfig.FreewheelConfig(gdpr = false, nielsenDarId = freewheelConfig.nielsenDarId),
    ssaiBeaconingConfig = ssaiConfig.toSsaiBeaconingConfig(),
    interactiveAdCapabilities = listOfNotNull(FlaggedItem.BRIGHTLINE.takeIf { featureConfig.brightlineConfig != null }),
)
