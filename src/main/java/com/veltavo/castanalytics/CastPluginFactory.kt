/*
 * Builds the cast analytics plugin for the player, reusing the context and app metadata given at
 * construction and passing player events in as the plugin's event source.
 */
package com.veltavo.castanalytics

import android.content.Context
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.plugin.AppMetadata
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory

class CastPluginFactory(
    private val context: Context,
    private val appMetadata: AppMetadata
) : PlayerPluginFactory {

    override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
        // Each call yields a new plugin, but all of them share the single Koin instance held by
        // KoinHolder.
        return CastAnalyticsPlugin(
            context = context,
            eventConsumer = playerEvents,
            appMetadata = appMetadata
        )
    }
}
