package com.veltavo.player.featureconfig

/**
 * The feature configs a player is built with and the device model their device rules are
 * matched against.
 */
data class FeatureConfigSetup(
    val featureConfig: List<FeatureConfig>,
    val deviceModel: String
)
