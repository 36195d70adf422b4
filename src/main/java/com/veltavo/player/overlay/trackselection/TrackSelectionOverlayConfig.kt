package com.veltavo.player.overlay.trackselection

/**
 * [TrackSelectionOverlay] configuration
 *
 * @param id TrackSelectionOverlay id
 * @param zOrderIndex indicates where the overlay is drawn relative to other overlays
 * @param policy the overlay policy
 */
data class TrackSelectionOverlayConfig(
    val id: String,
    val zOrderIndex: UInt,
    val policy: TrackSelectionOverlayPolicy
)
