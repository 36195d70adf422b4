/*
 * Checks a Nielsen DCR plugin config and builds a NielsenConfig from it, or logs an error and
 * returns null. The checks run in order (app ID, region, endpoint, app name), and the first one
 * that fails ends the call.
 */
package com.veltavo.adtech.sdk.nielsen.dcr.compat

import com.veltavo.adtech.nielsen.dcr.NielsenConfig
import com.veltavo.adtech.nielsen.dcr.NielsenCountry
import com.veltavo.adtech.nielsen.dcr.domain.ChannelMap
import com.veltavo.adtech.sdk.nielsen.dcr.NielsenDcrPluginConfig
import timber.log.Timber

fun createPlugin(nielsenDcrPluginConfig: NielsenDcrPluginConfig) : NielsenConfig? {
    val appId = nielsenDcrPluginConfig.appId
    if (appId.isNullOrBlank()) {
        Timber.tag("AdTechSdk").e("Could not initialize Nielsen DCR: no DCR App ID was provided")
        return null
    }
    // A null region and a code that fromCode maps to null both leave country null and hit the same
    // error.
    val country = nielsenDcrPluginConfig.region?.let { NielsenCountry.fromCode(it) }
    if (country == null) {
        Timber.tag("AdTechSdk").e("Could not initialize Nielsen DCR: ${nielsenDcrPluginConfig.region} is not a valid region")
        return null
    }
    var isCustom = false
    // A CustomEndpoint's own url is used and isCustom is set. Any other endpoint type falls back
    // to the config's apiEndpoint.
    val apiEndpoint = when(val nielsenDcrEndpoint = nielsenDcrPluginConfig.endpointType) {
        is NielsenDcrPluginConfig.NielsenDcrEndpointType.CustomEndpoint -> {
            isCustom = true
            nielsenDcrEndpoint.url
        }
        else -> nielsenDcrPluginConfig.apiEndpoint
    }
    if (apiEndpoint.isNullOrBlank()) {
        Timber.tag("AdTechSdk").e("Could not initialize Nielsen DCR: no api endpoint was provided for ${nielsenDcrPluginConfig.endpointType}")
        return null
    }
    val clientId = nielsenDcrPluginConfig.appName
    // Only null is rejected, so a blank app name is accepted.
    if (clientId == null) {
        Timber.tag("AdTechSdk").e("Could not initialize Nielsen DCR: must supply an application name")
        return null
    }

    return object : NielsenConfig {
        /**
         * When the config has no appVersion, "0.0.1" is used.
         */
        override val appVersion: String = nielsenDcrPluginConfig.appVersion ?: "0.0.1"
        override val apiKey: String = appId
        val isCustomEndpoint: Boolean = isCustom
        override val settings: NielsenCountry = country
        override val apiEndpoint: String = apiEndpoint
        override val sdkVersion: String = nielsenDcrPluginConfig.sdkVersion
        override val clientId: String = clientId
        override val channelMap: ChannelMap? = nielsenDcrPluginConfig.channelMapping
    }
}
