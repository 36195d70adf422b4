package com.veltavo.adtech.sdk.viewability

import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.sdk.viewability.plugin.ViewabilityPlayerPlugin
import com.veltavo.adtech.sdk.viewability.plugin.ViewabilityTracker
import com.veltavo.adtech.sdk.viewability.repository.ViewabilityPluginRepositoryImpl
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPlugin
import com.veltavo.player.common.plugin.PlayerPluginFactory

class ViewabilityPlugin : PlayerPluginFactory {
    /**
     * Must be assigned before createPlugin, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var networkClient: NetworkClient

    override fun createPlugin(
        playerEvents: PlayerEventObservables,
        overlayEvents: OverlayEventsProvider
    ): PlayerPlugin {
        // Each created plugin gets its own repository and tracker, so trackers never share
        // impression state.
        val pluginRepository = ViewabilityPluginRepositoryImpl(networkClient)
        val viewabilityTracker = ViewabilityTracker(defaultInScreenTime, pluginRepository)
        return ViewabilityPlayerPlugin(playerEvents, viewabilityTracker)
    }

    companion object {
        /**
         * Two seconds of on-screen time, in milliseconds like the impressions' own inScreenTime
         * and the playhead it is compared with; used when an impression gives none.
         */
        private const val defaultInScreenTime: Double = 2000.0
    }
}
