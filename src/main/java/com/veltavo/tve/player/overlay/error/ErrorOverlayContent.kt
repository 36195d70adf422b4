package com.veltavo.tve.player.overlay.error

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * How the player's error screen shares the screen: it stands alone (it outranks and hides every
 * other overlay) and, while shown, no overlay may start playback or seek.
 */
class ErrorOverlayContent(
    override val canBeVisibleWith: Set<String> = setOf(),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(
        PlaybackApi.PLAY,
        PlaybackApi.SEEK,
        PlaybackApi.CONDITIONAL_SEEK,
        PlaybackApi.SKIP
    ),
    override val priority: Int = 2000
) : OverlayPolicy
