/*
 * Holds the overlay id, unsigned z-order and visibility policy together.
 */
package com.veltavo.adtech.sdk.brightline

import com.veltavo.player.ui.common.overlay.OverlayPolicy

class BrightLineOverlayConfig(
    val id: String,
    val zOrderIndex: UInt,
    val policy: OverlayPolicy
)
