/*
 * Builds an AppMetadata whose extras map holds the build's app id, version and network as strings.
 * The advertising id entry is the mapped result of observeAdvertisingIdInfo rather than a plain
 * string.
 */
package com.veltavo.tve.cast

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.veltavo.player.common.plugin.AppMetadata
import com.veltavo.tve.data.model.BuildInformation
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils

/**
 * The app data the cast analytics plugin sends to the receiver: the app's build, and the device's
 * advertising id as it is looked up (empty while ad tracking is limited).
 */
class AdvertisingAnalyticsProvider(
    private val advertisingIdUtils: AdvertisingIdUtils,
    private val clientAttributesRepository: BuildInformation,
) {
    fun buildAnalyticsData(): AppMetadata {
        // The map is built once per call, and the returned AppMetadata hands out that same map.
        // The cast assumes an AdvertisingIdClient.Info; limited tracking or a null id maps to an
        // empty string.
        val extras = mapOf(
            "appId" to clientAttributesRepository.applicationID,
            "appVersion" to clientAttributesRepository.versionName,
            "network" to clientAttributesRepository.flavorNetwork,
            "ADVERTISING_ID_SUBJECT" to advertisingIdUtils.observeAdvertisingIdInfo()
                .map { info -> (info as AdvertisingIdClient.Info).takeUnless { it.isLimitAdTrackingEnabled }?.id.orEmpty() }
        )
        return object : AppMetadata {
            override fun extras(): Map<String, Any> = extras
        }
    }
}
