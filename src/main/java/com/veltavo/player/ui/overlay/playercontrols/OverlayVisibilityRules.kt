package com.veltavo.player.ui.overlay.playercontrols

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

/**
 * Default visibility policy of the player controls overlay.
 */
internal class OverlayVisibilityRules(
    override val canBeVisibleWith: Set<String> = setOf(
        "player_skip_section",
        "player_cast_view",
        "player_next",
        "server_side_ad_overlay",
        "age_rating_overlay"
    ),
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf(),
    override val priority: Int = 199
) : OverlayPolicy
