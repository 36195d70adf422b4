/*
 * Declares the overlay and plugin factory lists an SDK supplies, plus an empty companion for
 * extensions.
 */
package com.veltavo.adtech.sdk

import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.ui.common.overlay.OverlayFactory

/**
 * UI Components interface
 */
interface PlayerSdkComponents {
    val overlays: List<OverlayFactory>

    val plugins: List<PlayerPluginFactory>

    companion object
}
