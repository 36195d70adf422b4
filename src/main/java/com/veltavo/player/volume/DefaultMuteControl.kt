/*
 * Mutes or unmutes the player through the ExoPlayer wrapper, publishes a MuteStateChangeEvent with
 * the new state, and then saves that state to the track preferences.
 */
package com.veltavo.player.volume

import com.veltavo.player.common.events.MuteStateEvent
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.pref.TrackPreferences

internal class DefaultMuteControl(
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val eventPublisher: PlayerEventListener,
    private val playerUserPreferenceManager: TrackPreferences
) : MuteControl {

    override fun setMuted(mute: Boolean) {
        // A request that matches the player's current state returns early, so it publishes no
        // event and leaves the preferences alone.
        if (mute == isMuted()) return
        when (mute) {
            true -> {
                exoPlayerWrapper.mute()
                eventPublisher.onEvent(MuteStateEvent.MuteStateChangeEvent(true))
            }
            false -> {
                exoPlayerWrapper.unmute()
                eventPublisher.onEvent(MuteStateEvent.MuteStateChangeEvent(false))
            }
        }
        // Saved only after the event has been published.
        persistMute(mute)
    }

    fun isMuted(): Boolean {
        return exoPlayerWrapper.isMuted()
    }

    fun persistMute(isMuted: Boolean) {
        // Writes the preference only when it differs from the value already stored, so a repeat
        // call makes no write.
        if (isMuted != playerUserPreferenceManager.buildPreferencesData().isMuted) {
            playerUserPreferenceManager.updateMutePreference(isMuted)
        }
    }
}
