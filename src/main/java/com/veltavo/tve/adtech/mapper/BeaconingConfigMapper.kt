/*
 * Turns the optional features config into a suspend-server-beaconing config, with the live and VOD
 * flags mapped separately.
 */
package com.veltavo.tve.adtech.mapper

import com.veltavo.adtech.sdk.defaultsdk.config.SuspendServerBeaconingConfig
import com.veltavo.tve.data.model.FeaturesConfig

class BeaconingConfigMapper {

    fun map(
        featuresConfig: FeaturesConfig?
    ): SuspendServerBeaconingConfig {
        // A null config, a missing section or a null flag all give false, so a null featuresConfig
        // yields both flags false.
        val isLiveSSBEnabled = featuresConfig?.suspendServerBeaconing?.live ?: false
        val isVodSSBEnabled = featuresConfig?.suspendServerBeaconing?.vod ?: false
        return SuspendServerBeaconingConfig(vodEnabled = isVodSSBEnabled, liveEnabled = isLiveSSBEnabled)
    }
}
