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

    private fun audio(lang: String) = """
            <AdaptationSet mimeType="audio/mp4" lang="$lang" segmentAlignment="true">
              <SegmentTemplate timescale="44100" duration="88200" initialization="${lang}_init.mp4" media="${lang}_${'$'}Number${'$'}.m4s" startNumber="1"/>
              <Representation id="audio-$lang" codecs="mp4a.40.2" bandwidth="64000" audioSamplingRate="44100"/>
            </AdaptationSet>"""

    private val media = DashTestMedia.serve(
        """
        <MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" mediaPresentationDuration="PT4S" minBufferTime="PT2S" profiles="urn:mpeg:dash:profile:isoff-live:2011">
          <Period id="0" start="PT0S">${audio("en")}${audio("fr")}
            <AdaptationSet mimeType="text/vtt" lang="de"><Representation id="text-de" bandwidth="256"><BaseURL>de.vtt</BaseURL></Representation></AdaptationSet>
          </Period>
        </MPD>
        """.trimIndent()
    )
    private val player = BuiltPlayer {
        StreamInfo(media.url("/vod/tracks.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }
    private val saved = mutableListOf<Any?>()
    private val preferences = object : PlayerUserPreferences {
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

    private fun selectedAudio() = player.eventsOf<SelectedAudioTrackChangeEvent>().lastOrNull()?.selectedAudioTrack?.language

    @Test
    fun `tracks are listed, the preferred language chosen and a user choice switched and saved`() {
        DashTestMedia.addAacDecoder()
        val built = player.build(PlaybackConfig.Builder().setUserPreferences(preferences).build())
        player.load()
        player.idleUntil { player.eventsOf<AvailableAudioTracksChangeEvent>().any { it.availableAudioTracks.size == 2 } }

        val audio = player.eventsOf<AvailableAudioTracksChangeEvent>().last().availableAudioTracks
        assertEquals(listOf("en", "fr"), audio.map { it.language })
        val text = player.eventsOf<AvailableTextTracksChangeEvent>().last().availableTextTracks
        assertEquals(listOf("de"), text.map { it.language })
        // The user's preferred language wins over the stream's first track; captions stay off.
        player.idleUntil { selectedAudio() == "fr" }
        assertEquals("fr", selectedAudio())
        assertEquals(null, player.eventsOf<SelectedTextTrackChangeEvent>().last().selectedTextTrack)

        built.trackControls.selectAudioTrack(audio.first { it.language == "en" }.id)
        built.trackControls.selectTextTrack(text.single().id)
        player.idleUntil { selectedAudio() == "en" }

        assertEquals("en", selectedAudio())
        assertEquals("de", player.eventsOf<SelectedTextTrackChangeEvent>().last().selectedTextTrack?.language)
        assertEquals(listOf("en", "de"), saved)
    }
}
