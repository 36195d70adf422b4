package com.veltavo.player.ui.common.overlay.messaging

/**
 * A message one overlay sends to the others: it reaches the overlays whose dependency ids contain
 * its [topic], never the sender [overlayId].
 */
data class OverlayMessage(
    val topic: String,
    val overlayId: String,
    val message: Any
)
