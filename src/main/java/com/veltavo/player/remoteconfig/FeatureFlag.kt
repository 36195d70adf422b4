package com.veltavo.player.remoteconfig

/**
 * A remote feature flag as its JSON value reads: the device models the fix is turned off for.
 */
data class FeatureFlag(
    val disabledDeviceModels: List<String>? = null
)
