package com.veltavo.adtech.sdk.pauseads

import com.veltavo.adtech.sdk.PlayerOverlayConfig

/**
 * Priority and z-order default to 110 each.
 */
val defaultConfig: PlayerOverlayConfig by lazy {
    PlayerOverlayConfig(
        overlayPriority = 110,
        overlayZOrder = 110
    )
}

/**
 * The overlay id is always "pause_ads"; z-order and priority come from the given config.
 */
fun createOverlay(
    overlayConfig: PlayerOverlayConfig
): PauseAdsOverlayConfig {
    return PauseAdsOverlayConfig(
        id = "pause_ads",
        zOrderIndex = overlayConfig.overlayZOrder,
        policy = OverlayVisibilityPolicy(
            priority = overlayConfig.overlayPriority
        )
    )
}
