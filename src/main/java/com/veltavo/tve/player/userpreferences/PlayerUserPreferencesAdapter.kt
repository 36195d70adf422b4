package com.veltavo.tve.player.userpreferences

import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.tracks.Track
import com.veltavo.tve.extensions.toLanguageKind
import io.reactivex.Single

/**
 * Gives the player the user's saved preferences each time it loads content (at first those the
 * view model loaded) and forwards each track choice to the updater, which saves it.
 */
class PlayerUserPreferencesAdapter(
    override val currentUserPreference: PlayerUserPreferencesData,
    private val playerUserAttributesUpdater: PlayerUserAttributesUpdater
) : PlayerUserPreferences {

    override val playerUserPreferencesData: Single<PlayerUserPreferencesData>
        get() = PlayerPreferencesLoader(playerUserAttributesUpdater.userFeature).loadPreferences().firstOrError()
            .map(PreferencesDataMapper()::toPlayerPreferences)

    override fun updateAudioTrackPreference(track: Track.AudioTrack) {
        playerUserAttributesUpdater.setDefaultAudioLanguage(track.language)
    }

    /**
     * Picking a text track saves its language and kind and turns captions on; a null track means
     * captions were switched off.
     */
    override fun updateTextTrackPreference(track: Track.TextTrack?) {
        track?.let {
            playerUserAttributesUpdater.setCcAudioLanguage(it.language, it.toLanguageKind().value)
            playerUserAttributesUpdater.setCcEnabled(true)
        } ?: playerUserAttributesUpdater.setCcEnabled(false)
    }

    /** Muting is the player's own: it is not kept with the user's preferences. */
    override fun updateMutePreference(isMuted: Boolean) = Unit

    fun dispose() {
        playerUserAttributesUpdater.clearSubscriptions()
    }
}
