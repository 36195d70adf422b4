/*
 * Overlay id, z-order index and policy, each with a default value.
 */
package com.veltavo.player.skipsection.overlay

data class SkipSectionOverlayConfig(
    val id: String = "player_skip_section",
    val zOrderIndex: UInt = 7u,
    val policy: SkipSectionOverlayPolicy = SkipSectionOverlayPolicy()
)
