/*
 * Preference store contract: a current snapshot, a one-shot Single of the data, and update calls
 * the player makes after user choices.
 */
package com.veltavo.player.common.userpreferences

import com.veltavo.player.tracks.Track
import io.reactivex.Single

/**
 * The app's store of the user's track preferences: the player reads the defaults from it when it
 * loads content and reports the user's track and mute choices back to it.
 */
interface PlayerUserPreferences {
    val currentUserPreference: PlayerUserPreferencesData
    val playerUserPreferencesData: Single<PlayerUserPreferencesData>

    fun updateAudioTrackPreference(track: Track.AudioTrack)
    /**
     * Accepts null as well as a text track.
     */
    fun updateTextTrackPreference(track: Track.TextTrack?)
    fun updateMutePreference(isMuted: Boolean)
}
