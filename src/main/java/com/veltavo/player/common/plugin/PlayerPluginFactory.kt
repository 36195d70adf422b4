/*
 * Factory contract: for each player built, it receives that player's event streams and overlay
 * events and returns the plugin.
 */
package com.veltavo.player.common.plugin

import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables

/**
 * Creates a [PlayerPlugin] for each player the app builds, handing it the new player's event
 * streams and its overlays' events.
 */
interface PlayerPluginFactory {
    fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin
}
