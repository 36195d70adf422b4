package com.veltavo.player.common.userpreferences

/**
 * The user's preferred tracks and playback settings, as the player applies them to a load.
 */
data class PlayerUserPreferencesData(
    val audio: AudioTrackPreference?,
    val text: TextTrackPreference?,
    val video: VideoTrackPreference?,
    val autoPlay: Boolean = true,
    val isMuted: Boolean = false
)
