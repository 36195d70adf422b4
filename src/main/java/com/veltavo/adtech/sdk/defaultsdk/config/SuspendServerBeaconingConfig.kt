package com.veltavo.adtech.sdk.defaultsdk.config

import com.veltavo.adtech.sdk.defaultsdk.SdkConfig

/**
 * Whether server-side ad beaconing is suspended (the client beacons instead), per stream kind.
 */
data class SuspendServerBeaconingConfig(
    override val vodEnabled: Boolean,
    override val liveEnabled: Boolean,
) : SdkConfig.ClientConfig
