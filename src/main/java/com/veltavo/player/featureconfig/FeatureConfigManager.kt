/*
 * Stores the latest setup and installs a resolver built from it into FeatureConfigProvider.
 */
package com.veltavo.player.featureconfig

/**
 * Holds the feature configs of the player being built. Registering a setup replaces the previous
 * one, so [FeatureConfigProvider] answers from the configs of the latest player.
 */
object FeatureConfigManager {
    var featureConfig: FeatureConfigSetup? = null
        private set

    fun register(featureConfigSetup: FeatureConfigSetup) {
        // The setup is stored before the resolver is installed, and a second register call
        // replaces both.
        featureConfig = featureConfigSetup
        FeatureConfigProvider.setFeatureConfigResolver(
            FeatureConfigResolver(featureConfigSetup.featureConfig, featureConfigSetup.deviceModel)
        )
    }
}
