package com.veltavo.tve.player.overlay

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

class MetaDataOverlayPolicy : OverlayPolicy {
    override val prohibitedPlaybackApis: Set<PlaybackApi> = setOf()
    /**
     * Overlay ids this overlay may be visible with; "player_controls" is also the id the view model
     * listens to.
     */
    override val canBeVisibleWith: Set<String> = setOf(
        "player_controls",
        "player_skip_section",
        "player_cast_view",
        "player_next",
        "server_side_ad_overlay",
        "partner_logo"
    )
    override val priority: Int = 190

    companion object
}
