package com.veltavo.player.ui.overlay.cast

/**
 * The config for a [CastOverlay], giving its id, z-order index and policy.
 */
data class CastOverlayConfig(
        val id: String,
        val zOrderIndex: UInt,
        val policy: CastOverlayPolicy
)
