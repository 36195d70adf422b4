/*
 * Supplies the overlay factories a player is built with for given init params.
 */
package com.veltavo.tve.player

import com.veltavo.player.ui.common.overlay.OverlayFactory
import com.veltavo.tve.player.model.PlayerInitParams

interface OverlayProvider {
    fun createOverlays(params: PlayerInitParams): List<OverlayFactory>
}
