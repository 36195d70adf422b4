/*
 * Overlay policy whose defaults let it show alongside player controls, with no playback APIs
 * prohibited and a fixed priority.
 */
package com.veltavo.player.skipsection.overlay

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

class SkipSectionOverlayPolicy(
    override val canBeVisibleWith: Set<String> = setOf("player_controls"),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(),
    override val priority: Int = 196
) : OverlayPolicy {
    companion object
}
