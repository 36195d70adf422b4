package com.veltavo.player.ui.common.overlay

/**
 * What an accepted visibility request changed: the overlay and its new visibility.
 */
data class OverlayVisibilityData(
    val overlayId: String,
    val visible: Boolean
)
