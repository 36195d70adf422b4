/*
 * Keeps the audio and text track choices made during the current session, growing a language list
 * with each choice so that earlier picks stay available as fallbacks.
 */
package com.veltavo.player.pref

import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.tracks.Track

/**
 * Internal class to hold track preferences for this particular session.
 */
internal class SessionTrackPreferences {
    private var textPreference: TextTrackPreference? = null
    private var audioPreference: AudioTrackPreference? = null

    fun getAudioPreference(): AudioTrackPreference? = audioPreference
    fun getTextPreference(): TextTrackPreference? = textPreference

    fun clear() {
        textPreference = null
        audioPreference = null
    }

    /**
     * Appends the track's language to any stored list and takes the new track's role. For example,
     * [en] followed by a French track gives [en, fr] with the French track's role. toMutableList
     * copies, so the earlier preference object is left unchanged.
     */
    fun addAudioTrack(audioTrack: Track.AudioTrack) {
        val languageList = audioPreference?.let {
            with(it.languages.toMutableList()) {
                add(audioTrack.language)
                this
            }
        } ?: listOf(audioTrack.language)

        audioPreference = AudioTrackPreference(languageList, audioTrack.role)
    }

    /**
     * A null track means captions off: enabled becomes false while the stored languages and role
     * are kept. A real track appends its language and sets enabled to true.
     */
    fun addTextTrack(textTrack: Track.TextTrack?) {
        if (textTrack == null) {
            textPreference =
                textPreference?.copy(enabled = false) ?: TextTrackPreference(enabled = false)
        }

        textTrack?.let {
            val languageList = textPreference?.let {
                with(it.languages.toMutableList()) {
                    this.add(textTrack.language)
                    this
                }
            } ?: listOf(textTrack.language)

            textPreference =
                TextTrackPreference(languageList, textTrack.role, enabled = true)
        }
    }
}
