package com.veltavo.tve.player.overlay

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * The partner logo shows along with the player metadata it follows and the overlays the metadata
 * may share the screen with; it withholds no player command.
 */
class PartnerLogoPolicy(
    override val canBeVisibleWith: Set<String> = setOf(
        "player_controls",
        "player_metadata",
        "player_skip_section",
        "player_cast_view",
        "player_next",
        "server_side_ad_overlay"
    ),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(),
    override val priority: Int = 185
) : OverlayPolicy
