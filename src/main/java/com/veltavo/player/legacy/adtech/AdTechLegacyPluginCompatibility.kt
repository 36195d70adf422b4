package com.veltavo.player.legacy.adtech

import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.plugin.PlayerPlugin

/**
 * Player Plugin that handles Legacy AdTech functionality.
 */
// TODO: this interface can be removed when legacy AdTech plugin is turned off
@Deprecated(message = "This interface should be removed when legacy AdTech plugin is decommissioned")
interface AdTechLegacyPluginCompatibility : PlayerPlugin {

    /**
     * This method is invoked once the plugin is created and plugin callbacks are setup.
     * It is used by the AdTech plugin to communicate with the player.
     */
    fun setCallbacks(callbacks: AdTechLegacyPluginCallbacks)

    /**
     * Handles the seek operation request from [AdTechLegacyPluginCallbacks]. Provides a seekRequest
     * that is created before actual seek operation.
     */
    public fun handleSeekRequest(seekRequest: SeekRequest)
}
