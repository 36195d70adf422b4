/*
 * Supplies an overlay policy whose defaults let it coexist with player controls, server-side ad,
 * age rating and ratings-advisory overlays. Priority has no default and must be passed, as
 * createConfig does.
 */
package com.veltavo.adtech.sdk.brightline

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

internal class DefaultOverlayPolicy(
    override val canBeVisibleWith: Set<String> = setOf(
        "player_controls",
        "server_side_ad_overlay",
        "age_rating_overlay",
        "ratings-advisory-overlay"
    ),
    // Every playback API except play and pause is prohibited.
    override val prohibitedPlaybackApis: Set<PlaybackApi> = PlaybackApi.values().toList().toSet().minus(setOf(PlaybackApi.PLAY, PlaybackApi.PAUSE)),
    override val priority: Int
) : OverlayPolicy
