/*
 * Plugin contract: only a name is required.
 */
package com.veltavo.player.common.plugin

/**
 * A component built alongside the player (analytics, ad tech, measurement...) that works from the
 * player's event streams. It identifies itself by name and version in logs and reports.
 */
interface PlayerPlugin {
    val pluginName: String

    /**
     * Plugins that do not override this report an empty version.
     */
    val pluginVersion: String get() = ""
}
