package com.veltavo.adtech.sdk.defaultsdk.config.modules

import com.veltavo.adtech.sdk.PlayerOverlayConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig

/** The pause-ads feature's settings: where its overlay stands among the player's overlays. */
data class PlayerOverlayModuleConfig(
    override val playerOverlayConfig: PlayerOverlayConfig,
) : SdkConfig.SdkFeatures.PauseAdsConfig
