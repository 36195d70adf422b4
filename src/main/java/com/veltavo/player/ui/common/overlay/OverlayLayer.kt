package com.veltavo.player.ui.common.overlay

/**
 * The behaviours an overlay's view uses to hide and to show.
 */
data class OverlayLayer(
    val hideBehavior: OverlayBehavior,
    val showBehavior: OverlayBehavior
)
