/*
 * Overlay policy that may show alongside three named overlays and prohibits no playback APIs, with
 * priority 200 by default; the empty companion object lets extensions be declared on it.
 */
package com.veltavo.player.overlay.trackselection

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

data class TrackSelectionOverlayPolicy(
    override val canBeVisibleWith: Set<String> = setOf(
        "player_controls",
        "server_side_ad_overlay",
        "player_cast_view"
    ),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(),
    override val priority: Int = 200
) : OverlayPolicy {

    companion object
}
