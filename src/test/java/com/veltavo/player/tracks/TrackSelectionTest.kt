/*
 * Plays a short DASH stream from a local test server through BuiltPlayer, using a preferences stub
 * that asks for French audio, and reads the player's track events back. The test waits for the
 * audio list and checks which tracks were picked automatically. It then switches both tracks
 * through trackControls and checks what reached the stub.
 */
package com.veltavo.player.tracks

import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent
import com.veltavo.player.common.events.AvailableTextTracksChangeEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.config.PlaybackConfig
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The built player lists the stream's audio and text tracks, picks the audio language the user
 * prefers and switches tracks when asked through its track controls.
 */
@RunWith(RobolectricTestRunner::class)
class TrackSelectionTest {

    private val media = DashTestMedia.serve(DashTestMedia.tracksManifest("PT4S"))
    private val player = BuiltPlayer {
        StreamInfo(media.url("/vod/tracks.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }
    /**
     * Every language handed to the stub's update methods, in call order; a null entry would mean
     * the text track was turned off.
     */
    private val saved = mutableListOf<Any?>()
    private val preferences = object : PlayerUserPreferences {
        // The audio preference lists only "fr", so French should be picked over the stream's
        // first, English, track; the text preference keeps its defaults.
        override val currentUserPreference =
            PlayerUserPreferencesData(AudioTrackPreference(listOf("fr")), TextTrackPreference(), null)
        override val playerUserPreferencesData: Single<PlayerUserPreferencesData> = Single.just(currentUserPreference)
        override fun updateAudioTrackPreference(track: Track.AudioTrack) { saved += track.language }
        override fun updateTextTrackPreference(track: Track.TextTrack?) { saved += track?.language }
        override fun updateMutePreference(isMuted: Boolean) {}
    }

    @After
    fun tearDown() {
        player.close()
        media.shutdown()
    }

    /**
     * Language of the most recent audio selection event, or null before any selection has been
     * reported.
     */
    private fun selectedAudio() = player.eventsOf<SelectedAudioTrackChangeEvent>().lastOrNull()?.selectedAudioTrack?.language

    @Test
    fun `tracks are listed, the preferred language chosen and a user choice switched and saved`() {
        // Done before build, so the player is created with the decoder already in place.
        DashTestMedia.addAacDecoder()
        val built = player.build(PlaybackConfig.Builder().setUserPreferences(preferences).build())
        player.load()
        // Waits until both audio tracks have been announced; the lists checked next come from the
        // last such events.
        player.idleUntil { player.eventsOf<AvailableAudioTracksChangeEvent>().any { it.availableAudioTracks.size == 2 } }

        val audio = player.eventsOf<AvailableAudioTracksChangeEvent>().last().availableAudioTracks
        // Tracks come in stream order, but the switches below pick by language, so they do not
        // rely on that order.
        assertEquals(listOf("en", "fr"), audio.map { it.language })
        val text = player.eventsOf<AvailableTextTracksChangeEvent>().last().availableTextTracks
        assertEquals(listOf("de"), text.map { it.language })
        // The user's preferred language wins over the stream's first track; captions stay off.
        player.idleUntil { selectedAudio() == "fr" }
        assertEquals("fr", selectedAudio())
        assertEquals(null, player.eventsOf<SelectedTextTrackChangeEvent>().last().selectedTextTrack)

        // Switching is by track id taken from the announced lists, so the ids must come from this
        // same player.
        built.trackControls.selectAudioTrack(audio.first { it.language == "en" }.id)
        built.trackControls.selectTextTrack(text.single().id)
        player.idleUntil { selectedAudio() == "en" }

        assertEquals("en", selectedAudio())
        assertEquals("de", player.eventsOf<SelectedTextTrackChangeEvent>().last().selectedTextTrack?.language)
        // Only the two explicit choices were saved, audio before text as called; the automatic
        // pick of French saved nothing.
        assertEquals(listOf("en", "de"), saved)
    }
}
