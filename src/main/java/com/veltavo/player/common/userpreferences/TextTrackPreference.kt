/*
 * Serializable text-track choice: preferred languages, caption role and on/off flag, with defaults
 * that leave captions off.
 */
package com.veltavo.player.common.userpreferences

import com.veltavo.player.tracks.Track
import kotlinx.serialization.Serializable

@Serializable
data class TextTrackPreference(
    @Serializable val languages: List<String> = listOf(),
    @Serializable val role: Track.CaptionRole = Track.CaptionRole.CLOSED_CAPTION,
    @Serializable val enabled: Boolean = false
) {
    /**
     * True only for CLOSED_CAPTION, which is also the default role.
     */
    val isAccessibilityPreferred get() = role == Track.CaptionRole.CLOSED_CAPTION
}
