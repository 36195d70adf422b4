package com.veltavo.player.legacy.adtech

import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.plugin.PlayerPluginFactory

/**
 * Factory responsible for creating instances of [AdTechLegacyPluginCompatibility]
 */
// TODO: this interface can be removed when legacy AdTech plugin is turned off
@Deprecated(message = "This interface should be removed when legacy AdTech plugin is decommissioned")
interface AdTechPluginCreator: PlayerPluginFactory {

    /**
     * Overloads the default factory method to return concrete [AdTechLegacyPluginCompatibility] instance.
     *
     * @param playerEvents - Provides all public events of the player.
     * @param overlayEvents - Provides all overlay common events
     * @param adTechLegacyPluginCallbacks - callbacks provided to plugin to communicate with Player.
     * @return new plugin instance
     */
    fun createPlugin(
        playerEvents: PlayerEventObservables,
        overlayEvents: OverlayEventsProvider,
        adTechLegacyPluginCallbacks: AdTechLegacyPluginCallbacks
    ): AdTechLegacyPluginCompatibility {
        // The result of the generic factory is cast without a check. If an implementation's
        // two-argument createPlugin returns another plugin type, this throws ClassCastException.
        val plugin = this.createPlugin(playerEvents, overlayEvents) as AdTechLegacyPluginCompatibility
        // Callbacks are attached before the plugin is returned, so callers never receive a plugin
        // without them.
        plugin.setCallbacks(adTechLegacyPluginCallbacks)
        return plugin
    }

}
