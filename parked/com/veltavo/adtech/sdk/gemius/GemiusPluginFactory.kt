package com.veltavo.adtech.sdk.gemius

import android.content.Context
import com.veltavo.adtech.common.network.NetworkProvider
import com.veltavo.adtech.core.services.ServiceProvider
import com.veltavo.adtech.gemius.GemiusService
import com.veltavo.adtech.gemius.GemiusSessionTracker
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.player.utils.ApplicationInfoHelper

/**
 * The four lateinit properties must be set before createPlugin runs, or reading them throws
 * UninitializedPropertyAccessException.
 */
class GemiusPluginFactory : PlayerPluginFactory {
    lateinit var gemiusService: GemiusService

    lateinit var context: Context

    lateinit var networkProvider: NetworkProvider

    lateinit var serviceProvider: ServiceProvider

    override fun createPlugin(playerEvents: PlayerEventObservables, overlayEvents: OverlayEventsProvider): PlayerPlugin {
        // Builds a new session tracker for each plugin, so tracking state is never shared between
        // plugins.
        return GemiusPlugin(
            playerEvents,
            ApplicationInfoHelper(context),
            serviceProvider,
            GemiusSessionTracker(gemiusService, networkProvider)
        )
    }
}
