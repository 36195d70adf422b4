/*
 * Holds the Nielsen DCR settings in the form the DCR plugin builder takes, and maps the SDK's
 * NielsenConfig into it. The endpoint choice is a sealed type with a fixed Default and a
 * CustomEndpoint that carries its own URL. The mapping always chooses Default, sets apiEndpoint to
 * prodEndpoint, puts the EMM ping endpoint into sdkVersion and leaves channelMapping at its null
 * default.
 */
package com.veltavo.adtech.sdk.nielsen.dcr

import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig

/**
 * The app's Nielsen DCR settings as the SDK config gives them; [createPlugin][com.veltavo.adtech.sdk.nielsen.dcr.compat.createPlugin]
 * checks them and turns them into the module's config.
 *
 * @property appId the DCR App ID
 * @property region the region code ("se", "dk", "pl")
 * @property endpointType the default endpoint ([apiEndpoint]) or a custom one
 * @property sdkVersion the EMM ping URL template (with a `{sessionId}` variable), sent once per new Nielsen session
 */
data class NielsenDcrPluginConfig(
    val appId: String?,
    val region: String?,
    val endpointType: NielsenDcrEndpointType,
    val apiEndpoint: String?,
    val appName: String?,
    val appVersion: String?,
    val sdkVersion: String,
    val channelMapping: ChannelMap? = null,
) {
    /**
     * Sealed, so a when over it can cover Default and CustomEndpoint without an else branch.
     */
    sealed class NielsenDcrEndpointType {
        object Default : NielsenDcrEndpointType() {
            /**
             * Gives the object a readable name, which also shows in the enclosing data class's
             * toString instead of a class name with a hash.
             */
            override fun toString() = "Default"
        }

        data class CustomEndpoint(val url: String) : NielsenDcrEndpointType()
    }
}

/**
 * The app's Nielsen feature config (DCR App ID, region, production endpoint, EMM ping endpoint) with
 * the app's name and version, as [createPlugin][com.veltavo.adtech.sdk.nielsen.dcr.compat.createPlugin] takes it.
 */
fun SdkConfig.SdkFeatures.NielsenConfig.toNielsenCompatConfig(appName: String, appVersion: String) = NielsenDcrPluginConfig(
    appId = dcr,
    region = region,
    endpointType = NielsenDcrPluginConfig.NielsenDcrEndpointType.Default,
    apiEndpoint = prodEndpoint,
    appName = appName,
    appVersion = appVersion,
    sdkVersion = emmPingEndpoint,
)
