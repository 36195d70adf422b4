/*
 * Builds Gemius player plugins from four dependencies set on the factory after construction,
 * wiring each plugin to a new session tracker and application info helper.
 */
package com.veltavo.adtech.sdk.gemius

import android.content.Context
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.services.ScreenSizeProvider
import com.veltavo.adtech.gemius.GemiusIdentifiers
import com.veltavo.adtech.gemius.GemiusSessionTracker
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.utils.ApplicationInfoHelper

class GemiusPluginFactory : PlayerPluginFactory {
    /**
     * All four lateinit properties must be assigned before createPlugin runs; reading one that is
     * still unset throws UninitializedPropertyAccessException.
     */
    lateinit var gemiusService: GemiusIdentifiers

    lateinit var context: Context

    lateinit var networkProvider: NetworkClient

    lateinit var serviceProvider: ScreenSizeProvider

    override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
        // Each call constructs a new GemiusSessionTracker over the same identifiers and network
        // client, so every plugin gets its own tracker.
        return GemiusPlugin(
            playerEvents,
            ApplicationInfoHelper(context),
            serviceProvider,
            GemiusSessionTracker(gemiusService, networkProvider)
        )
    }
}
