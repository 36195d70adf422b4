/*
 * Checks the SDK's KantarConfig and, when it passes, wraps it into the Kantar module's config
 * interface as an anonymous object.
 */
package com.veltavo.adtech.sdk.kantar.compat

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.kantar.KantarMarket
import com.veltavo.adtech.sdk.kantar.KantarConfig
import timber.log.Timber
import com.veltavo.adtech.kantar.config.KantarConfig as KantarClientConfig

/**
 * Turns the SDK's Kantar settings into the Kantar module's config.
 */
object KantarCompat {
    /**
     * Null, after logging why, when the site is blank or the market is not one Kantar is set up
     * for: the caller then builds no Kantar module. [playerVersion] is the version the player
     * names itself with to the sensor.
     */
    fun createKantarClientConfig(config: KantarConfig, deviceType: Platform, playerVersion: String): KantarClientConfig? {
        // isBlank also rejects a site made only of whitespace.
        if (config.siteName.isBlank()) {
            Timber.tag("AdTechSdk").e("Could not initialize Kantar: no site was provided")
            return null
        }
        // fromValue returns null for a market it does not know, which ends the build here.
        val market = KantarMarket.fromValue(config.market)
        if (market == null) {
            Timber.tag("AdTechSdk").e("Could not initialize Kantar: ${config.market} is not a valid market")
            return null
        }
        return object : KantarClientConfig {
            override val settings = KantarClientConfig.Settings(config.siteName, config.streamTypeVod, config.streamTypeLive, market)
            /**
             * A configured device category wins, even a blank one; only null falls back to the
             * device type's form factor.
             */
            override val contentType: String = config.deviceCategoryId ?: deviceType.formFactor.value
            override val appName: String = config.appName
            /**
             * appVersion takes the playerVersion argument, not the app's version, while appName
             * and playerName come from the config.
             */
            override val appVersion: String = playerVersion
            override val playerName: String = config.playerName
        }
    }
}
