/*
 * Default overlay policy for up next: the overlays it may show alongside, the playback APIs
 * blocked while it shows, and its priority.
 */
package com.veltavo.player.ui.overlay.upnext

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

data class UpNextOverlayPolicy(
        override val canBeVisibleWith: Set<String> = setOf("player_controls",
                "player_cast_view"),
        override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(PlaybackApi.PLAY, PlaybackApi.PAUSE,
                PlaybackApi.SKIP, PlaybackApi.SEEK, PlaybackApi.TRACK_SELECTION, PlaybackApi.STOP),
        override val priority: Int = 197) : OverlayPolicy {

    companion object
}
