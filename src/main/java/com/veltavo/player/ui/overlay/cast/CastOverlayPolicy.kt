package com.veltavo.player.ui.overlay.cast

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * Policy of the cast overlay: it shows the cast status next to any other overlay and withholds no
 * player command, since commands go on to the receiver.
 */
data class CastOverlayPolicy(
    override val canBeVisibleWith: Set<String> = setOf("*"),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = emptySet(),
    override val priority: Int = 0
) : OverlayPolicy
