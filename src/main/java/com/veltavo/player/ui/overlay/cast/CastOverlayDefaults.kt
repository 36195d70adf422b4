/*
 * Builds the cast overlay's standard config from a fixed id, z-order 1 and a default policy.
 */
package com.veltavo.player.ui.overlay.cast

/**
 * Defaults of the cast overlay.
 */
object CastOverlayDefaults {
    const val DEFAULT_ID = "cast_overlay"

    /**
     * Returns a new instance on each call.
     */
    fun defaultConfig(): CastOverlayConfig = CastOverlayConfig(
        id = DEFAULT_ID,
        // Just above the player controls (0), below every other overlay.
        zOrderIndex = 1u,
        policy = CastOverlayPolicy()
    )
}
