/*
 * Converts parsed AnnotationNode configuration into the config objects each ad integration
 * consumes: Comscore metadata, Kantar config, SSAI beaconing, the Sonic playback request and
 * Nielsen DCR config. Each converter is an extension function that copies fields across, nesting
 * some of them into the target's own sub-types. toPirSonic calls toSsaiBeaconing to build its
 * beacon section. The Comscore and Nielsen converters take extra arguments for values that the
 * plugin node does not supply itself.
 */
package com.veltavo.adtech.sdk.defaultsdk

import com.veltavo.adtech.comscore.ComscoreMetadata
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.pir.sonic.SonicPlaybackRequestConfig
import com.veltavo.adtech.sdk.kantar.KantarConfig
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrPluginConfig
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig

/**
 * Platform and siteId come from the caller, not from the plugin node; every other field is copied
 * unchanged.
 */
internal fun AnnotationNode.Plugin.Comscore.toComscore(platform: Platform, siteId: SiteId) = ComscoreMetadata(
    appVersion = appVersion,
    clientNumber = clientNumber,
    enableValidationMode = enableValidationMode,
    platform = platform,
    playerName = playerName,
    projectId = projectId,
    publisherId = publisherId,
    publisherName = publisherName,
    site = site,
    subSite = subSite,
    vSite = vSite,
    stationCodeMap = stationCodeMap,
    siteId = siteId
)

/**
 * The node's four identifier fields are regrouped into KantarConfig.Identifiers.
 */
internal fun AnnotationNode.Plugin.Kantar.toKantar() = KantarConfig(
    identifiers = KantarConfig.Identifiers(
        brandId = identifiers.brandId,
        panelId = identifiers.panelId,
        countryId = identifiers.countryId,
        clientId = identifiers.clientId,
    ),
    sessionKey = sessionKey,
    assetId = assetId,
    assetName = assetName,
)

internal fun AnnotationNode.Ssai.toSsaiBeaconing() = SsaiBeaconingConfig(
    endpoint = endpoint,
    token = token,
)

/**
 * Device type comes from the node-level deviceType rather than from device, v is always "1.0.0",
 * and freewheelOverrides become unrecognizedParams.
 */
internal fun AnnotationNode.toPirSonic() = SonicPlaybackRequestConfig(
    platform = platform,
    siteId = siteId,
    productCode = productCode,
    appBundle = appBundle,
    device = SonicPlaybackRequestConfig.Device(
        language = device.language,
        make = device.make,
        model = device.model,
        os = device.os,
        osVersion = device.osVersion,
        type = deviceType,
    ),
    videoPlayer = SonicPlaybackRequestConfig.VideoPlayer(
        hlsVersion = videoPlayer.hlsVersion,
        playerName = videoPlayer.playerName,
        playerVersion = videoPlayer.playerVersion,
    ),
    v = "1.0.0",
    freewheelConfig = SonicPlaybackRequestConfig.FreewheelConfig(
        gdpr = freewheel.gdpr,
        nielsenDarId = freewheel.nielsenDarId,
        unrecognizedParams = freewheel.freewheelOverrides,
    ),
    ssaiBeacons = ssaiBeaconing.toSsaiBeaconing(),
    interactive = interactive,
)

/**
 * appName falls back to productName when the node's value is null, while appVersion is always
 * productVersion; a Custom endpoint carries its url into CustomEndpoint, and Default maps to
 * Default.
 */
internal fun AnnotationNode.Plugin.Nielsen.toNielsen(productName: String, productVersion: String) = NielsenDcrPluginConfig(
    clientId = clientId,
    appId = appId,
    platform = platform,
    deviceType = deviceType,
    optOut = optOut,
    appName = appName ?: productName,
    appVersion = productVersion,
    endpoint = when (val endpoint: AnnotationNode.Plugin.Nielsen.Endpoint = endpoint) {
        is AnnotationNode.Plugin.Nielsen.Endpoint.Default -> NielsenDcrPluginConfig.NielsenDcrEndpointType.Default
        is AnnotationNode.Plugin.Nielsen.Endpoint.Custom -> NielsenDcrPluginConfig.NielsenDcrEndpointType.CustomEndpoint(endpoint.url)
    }
)
