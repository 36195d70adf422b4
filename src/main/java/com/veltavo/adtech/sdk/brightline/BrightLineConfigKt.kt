package com.veltavo.adtech.sdk.brightline

import com.veltavo.adtech.sdk.PlayerOverlayConfig

// Default overlay configuration, created lazily on first use.
private val defaultConfig: Lazy<PlayerOverlayConfig> = lazy {
    PlayerOverlayConfig(
        overlayPriority = 209, // BrightLine priority
        overlayZOrder = 209u // BrightLine z-order
    )
}

/**
 * Every call returns the same cached instance.
 */
fun getDefaultConfig(): PlayerOverlayConfig = defaultConfig.value

/**
 * The id is always "bright_line"; the priority goes to the policy and the z-order to the config.
 */
fun createConfig(
    overlayConfig: PlayerOverlayConfig = getDefaultConfig(),
) = BrightLineOverlayConfig(
    "bright_line",
    overlayConfig.overlayZOrder,
    DefaultOverlayPolicy(priority = overlayConfig.overlayPriority)
)
