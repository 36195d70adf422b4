package com.veltavo.player.ui.overlay.serversidead

/**
 * Get the default configuration for the server side ad overlay,
 * used when no configuration is provided
 */
internal fun getDefaultConfig() = createDefaultConfig()

/**
 * Fixed id and z-order 10; every other field keeps its declared default.
 */
internal fun createDefaultConfig() = ServerSideAdOverlayConfig(
    id = "server_side_ad_overlay",
    zOrderIndex = 10u,
    policy = ServerSideOverlayPolicy()
)
