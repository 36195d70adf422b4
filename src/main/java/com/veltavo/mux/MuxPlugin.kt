/*
 * Each createPlugin call builds a new plugin of the same name from com.veltavo.mux.plugin. It gets
 * the player events passed in, together with the context and config this factory holds, so every
 * plugin built here shares one config.
 */
package com.veltavo.mux

import android.content.Context
import com.veltavo.mux.config.MuxConfig
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory

/**
 * The app's way in to Mux: holds one player's context and Mux config, and builds the
 * [com.veltavo.mux.plugin.MuxPlugin] that tracks that player's events.
 */
class MuxPlugin(private val context: Context, private val config: MuxConfig) : PlayerPluginFactory {
    override fun createPlugin(
        playerEvents: PlayerEventObservables,
        overlayEvents: OverlayEventsProvider
    ): PlayerPlugin = com.veltavo.mux.plugin.MuxPlugin(context, config, playerEvents)
}
