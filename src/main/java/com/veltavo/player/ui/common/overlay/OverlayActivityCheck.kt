package com.veltavo.player.ui.common.overlay

/**
 * A single query an implementer answers for whether the overlay is active.
 */
interface OverlayActivityCheck {

    /**
     * Returns whether the overlay is active.
     */
    fun isActive(): Boolean

}
