/*
 * Declares overlay rules for server-side ads: which overlays may show alongside, which playback
 * calls are blocked, and the ad's priority.
 */
package com.veltavo.player.ui.overlay.serversidead

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * Each default can be replaced through the constructor or the data class copy().
 */
data class ServerSideOverlayPolicy(
    override val canBeVisibleWith: Set<String> = setOf(
        "player_controls",
        "player_cast_view",
        "track_selection"
    ),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(
        PlaybackApi.SKIP,
        PlaybackApi.SEEK,
        PlaybackApi.STOP,
        PlaybackApi.METADATA
    ),
    override val priority: Int = 1024
) : OverlayPolicy {
    companion object
}
