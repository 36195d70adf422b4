/*
 * Supplies the fallback track selection config: id track_selection, z-order index 6 and a default
 * policy.
 */
package com.veltavo.player.overlay.trackselection

fun getDefaultConfig(): TrackSelectionOverlayConfig = createDefaultConfig()

internal const val DEFAULT_ID = "track_selection"
private const val DEFAULT_ZINDEX: UInt = 6u

private fun createDefaultConfig() = TrackSelectionOverlayConfig(
    id = DEFAULT_ID,
    zOrderIndex = DEFAULT_ZINDEX,
    policy = TrackSelectionOverlayPolicy()
)
