/*
 * An overlay policy with a caller-chosen priority. By default it may show alongside three named
 * overlays and blocks no playback APIs.
 */
package com.veltavo.adtech.sdk.pauseads

import com.veltavo.player.ui.common.PlaybackApi
import com.veltavo.player.ui.common.overlay.OverlayPolicy

class OverlayVisibilityPolicy(
    canBeVisibleWith: Set<String> = setOf("player_controls", "age_rating_overlay", "ratings-advisory-overlay"),
    prohibitedPlaybackApis: Set<PlaybackApi> = emptySet(),
    override val priority: Int,
) : OverlayPolicy {
    override val canBeVisibleWith = canBeVisibleWith
    override val prohibitedPlaybackApis = prohibitedPlaybackApis
}
