/*
 * Gives pause ads a default priority and z-order of 110, built lazily on first use. It also turns
 * any such config into the "pause_ads" overlay config.
 */
package com.veltavo.adtech.sdk.pauseads

import com.veltavo.adtech.sdk.PlayerOverlayConfig

val defaultConfig: PlayerOverlayConfig by lazy {
    PlayerOverlayConfig(
        overlayPriority = 110,
        overlayZOrder = 110u
    )
}

fun createOverlay(
    overlayConfig: PlayerOverlayConfig
): PauseAdsOverlayConfig {
    return PauseAdsOverlayConfig(
        id = "pause_ads",
        zOrderIndex = overlayConfig.overlayZOrder.toInt(),
        policy = OverlayVisibilityPolicy(
            priority = overlayConfig.overlayPriority
        )
    )
}
