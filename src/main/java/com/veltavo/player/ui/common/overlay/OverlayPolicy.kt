/*
 * Read-only sharing rules that each overlay supplies, as CastOverlayPolicy does with its defaults.
 */
package com.veltavo.player.ui.common.overlay

import com.veltavo.player.ui.common.PlaybackApi

/**
 * How an overlay shares the screen: the overlays it may be visible with ("*" for any), the player
 * commands it withholds while shown, and its priority when two overlays compete.
 */
interface OverlayPolicy {
    val canBeVisibleWith: Set<String>
    /**
     * An empty set withholds no command.
     */
    val prohibitedPlaybackApis: Set<PlaybackApi>
    val priority: Int
}
