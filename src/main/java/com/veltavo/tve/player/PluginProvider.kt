/*
 * Supplies the plugin factories a player is built with for given init params.
 */
package com.veltavo.tve.player

import com.veltavo.player.common.plugin.PlayerPluginFactory
import com.veltavo.tve.player.model.PlayerInitParams

interface PluginProvider {
    fun createPlugins(params: PlayerInitParams): List<PlayerPluginFactory>
}
