/*
 * Works out the audio and text track preferences to apply from three sources: defaults loaded from
 * the configured user preferences, tracks reported by the stream, and choices made in this
 * session. loadDefaultPreferences clears all of these sources, and its Single must be subscribed
 * before the other sources are filled in. While tracks are unavailable, default and session
 * languages are merged. After setTracksAvailable(true), the first non-null source wins. User
 * updates are forwarded to the configured preferences and also recorded in the session.
 */
package com.veltavo.player.pref

import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.tracks.Track
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.Single

internal class UserTrackPreferences constructor(
    private val playerConfig: PlaybackConfig,
    private val sessionPreferences: SessionTrackPreferences
) : TrackPreferences {

    companion object {
        /**
         * Used by loadDefaultPreferences when no user preferences are configured, so the defaults
         * stay null and the fallback values apply.
         */
        private val defaultPreferences = PlayerUserPreferencesData(null, null, null)
    }

    private var streamAudioPreference: AudioTrackPreference? = null
    private var streamTextPreference: TextTrackPreference? = null
    private var defaultAudioPreference: AudioTrackPreference? = null
    private var defaultTextPreference: TextTrackPreference? = null
    private val currentPreferences = PlayerUserPreferencesData(defaultAudioPreference, defaultTextPreference, null)
    private var muted = false
    private var tracksAvailable = false

    /**
     * Both getters rebuild the data on each access. The Single holds a snapshot taken when the
     * property is read, not when it is subscribed.
     */
    override val currentUserPreference: PlayerUserPreferencesData
        get() = buildPreferencesData()

    override val playerUserPreferencesData: Single<PlayerUserPreferencesData>
        get() = Single.just(buildPreferencesData())

    override fun updateAudioTrackPreference(track: Track.AudioTrack) {
        PlayerLogger.debug("User audio track preference update = $track")
        playerConfig.userPreferences?.updateAudioTrackPreference(track)
        // Also recorded in the session, so the choice is still used for the rest of this session
        // when no configured preferences exist.
        sessionPreferences.addAudioTrack(track)
    }

    override fun updateTextTrackPreference(track: Track.TextTrack?) {
        PlayerLogger.debug("User text track preference update = $track")
        playerConfig.userPreferences?.updateTextTrackPreference(track)
        sessionPreferences.addTextTrack(track)
    }

    override fun updateMutePreference(isMuted: Boolean) {
        muted = isMuted
        playerConfig.userPreferences?.updateMutePreference(isMuted)
    }

    fun getAudioPreference(): AudioTrackPreference {
        return if (this.tracksAvailable) {
            resolveAudioPreference()
        } else {
            mergeAudioPreferences()
        }
    }

    private fun resolveAudioPreference(): AudioTrackPreference {
        // The order is session, then stream, then defaults, then an empty ORIGINAL preference. For
        // example, with no session choice and a stream preference of [de], the result is [de] even
        // if the defaults hold [en].
        return sessionPreferences.getAudioPreference() ?: streamAudioPreference ?: defaultAudioPreference
            ?: AudioTrackPreference(emptyList(), Track.AudioRole.ORIGINAL)
    }

    fun getTextPreference(): TextTrackPreference {
        return if (this.tracksAvailable) {
            resolveTextPreference()
        } else {
            mergeTextPreferences()
        }
    }

    private fun resolveTextPreference(): TextTrackPreference {
        return sessionPreferences.getTextPreference() ?: streamTextPreference ?: defaultTextPreference
            ?: TextTrackPreference(emptyList(), Track.CaptionRole.SUBTITLE, false)
    }

    /**
     * The track must match trackType or the cast throws. Types other than audio and caption are
     * ignored, and a null track clears that stream preference.
     */
    override fun setStreamTrack(track: Track?, trackType: Track.TrackType) {
        when (trackType) {
            Track.TrackType.AUDIO ->
                setStreamAudioPreference(track as Track.AudioTrack?)
            Track.TrackType.CAPTION ->
                setStreamTextPreference(track as Track.TextTrack?)
            else -> {}
        }
    }

    private fun setStreamAudioPreference(audioTrack: Track.AudioTrack?) {
        PlayerLogger.debug("StreamInfoAudioTrackPreference = $audioTrack")
        this.streamAudioPreference = audioTrack?.let {
            AudioTrackPreference(listOf(it.language), it.role)
        }
    }

    private fun setStreamTextPreference(textTrack: Track.TextTrack?) {
        PlayerLogger.debug("StreamInfoTextTrackPreference = $textTrack")
        streamTextPreference = textTrack?.let {
            TextTrackPreference(listOf(it.language), it.role, true)
        }
    }

    override fun buildPreferencesData(): PlayerUserPreferencesData =
        PlayerUserPreferencesData(getAudioPreference(),
            getTextPreference(), null, isMuted = muted).also {
            PlayerLogger.debug("Current PlayerUserPreferencesData = $it")
        }

    override fun setTracksAvailable(available: Boolean) {
        this.tracksAvailable = available
    }

    override fun loadDefaultPreferences(): Single<PlayerUserPreferencesData> {
        resetPreferences()
        // Defaults are assigned only inside map, when the returned Single is subscribed. A null
        // audio or text part leaves that default null after the reset above.
        return (playerConfig.userPreferences?.playerUserPreferencesData ?: Single.just(defaultPreferences))
            .map {
                PlayerLogger.debug("Default User Track Preferences = $it")
                it.apply {
                    this.audio?.let { this@UserTrackPreferences.defaultAudioPreference = it }
                    this.text?.let { this@UserTrackPreferences.defaultTextPreference = it }
                    muted = isMuted
                }
            }
    }

    private fun mergeAudioPreferences(): AudioTrackPreference {
        val sessionAudioPref = sessionPreferences.getAudioPreference()

        // The session role wins over the default role; the stream preference plays no part in this
        // mode.
        val audioRole = sessionAudioPref?.role ?: defaultAudioPreference?.role
        ?: Track.AudioRole.ORIGINAL

        val sessionLangList = sessionAudioPref?.languages ?: emptyList()
        val defaultAudoPrefLangList = defaultAudioPreference?.languages ?: emptyList()

        // Default languages come first and session choices follow, with duplicates kept. For
        // example, defaults [en] and session [fr, de] give [en, fr, de].
        return AudioTrackPreference(
            defaultAudoPrefLangList + sessionLangList,
            audioRole
        )
    }

    private fun mergeTextPreferences(): TextTrackPreference {
        val sessionTextPref = sessionPreferences.getTextPreference()

        val textRole = sessionTextPref?.role ?: defaultTextPreference?.role
        ?: Track.CaptionRole.SUBTITLE

        val sessionLangList = sessionTextPref?.languages ?: emptyList()
        val defaultTextPrefLangList = defaultTextPreference?.languages ?: emptyList()

        // Enabled comes from the session text preference if there is one, else from the defaults,
        // else false, so captions stay off when nothing is known.
        val enabled = sessionTextPref?.enabled ?: defaultTextPreference?.enabled ?: false
        return TextTrackPreference(
            defaultTextPrefLangList + sessionLangList,
            textRole,
            enabled
        )
    }

    /**
     * Also sets tracksAvailable to false, so after loading defaults the merge mode is used until
     * setTracksAvailable(true) is called.
     */
    private fun resetPreferences() {
        defaultAudioPreference = null
        defaultTextPreference = null
        streamAudioPreference = null
        streamTextPreference = null
        tracksAvailable = false
        sessionPreferences.clear()
    }
}
