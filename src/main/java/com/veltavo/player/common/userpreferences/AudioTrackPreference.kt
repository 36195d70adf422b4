/*
 * Audio preference, defaulting to no languages and the ORIGINAL role.
 */
package com.veltavo.player.common.userpreferences

import com.veltavo.player.tracks.Track
import kotlinx.serialization.Serializable

/**
 * Preferred audio languages, best first, and the preferred audio role.
 */
@Serializable
data class AudioTrackPreference(
    val languages: List<String> = listOf(),
    val role: Track.AudioRole = Track.AudioRole.ORIGINAL
) {
    /**
     * True only when role is DESCRIPTIVE_AUDIO.
     */
    val isAccessibilityPreferred get() = role == Track.AudioRole.DESCRIPTIVE_AUDIO
}
