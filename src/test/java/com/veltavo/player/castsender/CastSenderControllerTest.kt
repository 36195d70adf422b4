package com.veltavo.player.castsender

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.mediarouter.app.MediaRouteButton
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.DashTestMedia
import com.veltavo.player.cast.data.SonicCastConnectionMetadata
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.CastRemotePlayerEvent2
import com.veltavo.player.common.events.AvailableAudioTracksChangeEvent
import com.veltavo.player.common.events.AvailableTextTracksChangeEvent
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.common.models.StartPosition
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.userpreferences.AudioTrackPreference
import com.veltavo.player.common.userpreferences.PlayerUserPreferences
import com.veltavo.player.common.userpreferences.PlayerUserPreferencesData
import com.veltavo.player.common.userpreferences.TextTrackPreference
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.Track
import com.veltavo.player.ui.overlay.cast.CastOverlayFactory
import io.reactivex.Single
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The cast sender joined to the player as the app builds it (PlayerBuilder with the controller and
 * the cast overlay), against the Cast framework stand-in's receiver.
 *
 * The cast container and the Cast context live as long as the process, as in the app; the
 * graphics mode gives these tests a sandbox of their own, apart from the tests of the no-SDK path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CastSenderControllerTest {
    /**
     * The server and decoder are set up at field initialisation, before any test builds the
     * player.
     */
    private val server = DashTestMedia.serve(DashTestMedia.tracksManifest("PT60S")).also { DashTestMedia.addAacDecoder() }
    /**
     * Every load resolves to the same manifest URL on the local server.
     */
    private val built = BuiltPlayer { StreamInfo(server.url("/vod/a.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH) }
    /**
     * The receiver id "RECEIVER1" is expected in the cast button's route category. Only the
     * custom-messaging test builds a second controller, with `true`.
     */
    private val controller = CastSenderController(
        SonicCastConnectionMetadata("127.0.0.1", "token-1", "realm-1", "site-1", "app-1"),
        ApplicationProvider.getApplicationContext()
    ).also { it.init("RECEIVER1", false) }
    private val castContext = CastContext.getSharedInstance(ApplicationProvider.getApplicationContext())

    @After
    fun tearDown() {
        // Ends any session with stop-casting first, while the controller, player and server that
        // it reaches still exist.
        castContext.sessionManager.endCurrentSession(true)
        controller.destroy()
        built.close()
        server.shutdown()
    }

    /** The viewer prefers French descriptive audio and German SDH subtitles. */
    private val preferences = object : PlayerUserPreferences {
        // These preferences are expected in the load request's custom data as "fr"/"descriptive"
        // and "de"/"sdh".
        override val currentUserPreference = PlayerUserPreferencesData(
            AudioTrackPreference(listOf("fr"), Track.AudioRole.DESCRIPTIVE_AUDIO),
            TextTrackPreference(listOf("de"), Track.CaptionRole.SDH, enabled = true),
            null
        )
        // Emits the fixed preference once; the update methods ignore their calls.
        override val playerUserPreferencesData: Single<PlayerUserPreferencesData> = Single.just(currentUserPreference)
        override fun updateAudioTrackPreference(track: Track.AudioTrack) = Unit
        override fun updateTextTrackPreference(track: Track.TextTrack?) = Unit
        override fun updateMutePreference(isMuted: Boolean) = Unit
    }

    /**
     * Gets the `ExoPlayerWrapper` from the "playerSession" scope by its qualifier and reads its
     * private `player` field by reflection. The result is null while the wrapper holds no player.
     */
    private fun localExoPlayer(): ExoPlayer? {
        val wrapper = PlayerKoin.koin!!.getScope("playerSession").get<ExoPlayerWrapper>(named<ExoPlayerWrapper>())
        return ExoPlayerWrapper::class.java.getDeclaredField("player").apply { isAccessible = true }.get(wrapper) as ExoPlayer?
    }

    @Test
    fun `a cast session takes over the playing item and hands it back at the remote position`() {
        // The cast overlay is passed in so that the session state is shown in the player's
        // container.
        val player = built.build(
            config = PlaybackConfig.Builder().setUserPreferences(preferences).build(),
            castSenderController = controller,
            overlays = listOf(CastOverlayFactory(built.activity, null))
        )
        // The start position of 15 000 ms is expected as the receiver load's current time.
        player.load(ContentMetadata("content-1", "Title", "Subtitle", "collection-1", startPosition = StartPosition.Position(15_000)), true)
        // Waits until media is loaded and the local player has left the idle state, so the cast
        // session has a playing item to take over.
        assertTrue(built.idleUntil { built.eventsOf<PlayerEvent.MediaLoadedEvent>().isNotEmpty() && localExoPlayer().let { it != null && it.playbackState != androidx.media3.common.Player.STATE_IDLE } })

        // The cast button of the player's controls: shown, set up for this receiver, and a click
        // picks the stand-in's device.
        val button = MediaRouteButton(built.activity)
        // Sets the button's route selector to the receiver's category and makes the button
        // visible.
        controller.setupCastButton(button)
        assertEquals(View.VISIBLE, button.visibility)
        assertTrue("com.google.android.gms.cast.CATEGORY_CAST/RECEIVER1" in button.routeSelector.controlCategories)
        button.performClick()
        assertTrue(built.idleUntil { built.eventsOf<CastRemotePlayerEvent2.CastSessionStartedEvent>().isNotEmpty() })

        val client = castContext.sessionManager.currentCastSession!!.remoteMediaClient
        // `single()` asserts the session start sent exactly one load to the receiver.
        val request = client.loadRequests.single()
        val mediaInfo = request.mediaInfo!!
        assertEquals("content-1", mediaInfo.contentId)
        assertEquals(15_000L, request.currentTime)
        assertEquals("Title", mediaInfo.metadata!!.getString(MediaMetadata.KEY_TITLE))
        val customData = mediaInfo.customData!!
        assertEquals("collection-1", customData.getString("collectionId"))
        assertEquals("token-1", customData.getString("token"))
        assertEquals("127.0.0.1", customData.getString("host"))
        assertEquals("fr", customData.getString("preferredAudioLanguage"))
        // `Track.AudioRole.DESCRIPTIVE_AUDIO` is expected as "descriptive" and
        // `Track.CaptionRole.SDH` as "sdh".
        assertEquals("descriptive", customData.getString("preferredAudioRole"))
        assertEquals("de", customData.getString("preferredTextLanguage"))
        assertEquals("sdh", customData.getString("preferredTextRole"))
        // The local player stopped and hands every command to the receiver.
        assertEquals(androidx.media3.common.Player.STATE_IDLE, localExoPlayer()!!.playbackState)

        // Receiver events and the cast state reach the player and the cast overlay.
        assertTrue(built.idleUntil { built.eventsOf<CastSessionStateEvent.CastSessionStartedStateEvent>().isNotEmpty() })
        // The overlay's status text shows the cast device's friendly name while casting.
        val status = built.container.findViewById<TextView>(com.veltavo.player.ui.overlay.cast.R.id.cast_status_text)
        assertEquals(castContext.device.friendlyName, status.text.toString())
        val root = built.activity.window.decorView
        // Draws the whole window into a bitmap and writes it to target/screens/cast-overlay.png,
        // creating the folder if needed. No assertion reads the file.
        val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/screens").apply { mkdirs() }.resolve("cast-overlay.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The pause goes to the remote client, and the player still emits its own paused event.
        player.pause()
        assertTrue(client.isPaused)
        assertTrue(built.idleUntil { built.eventsOf<PlayerEvent.PlayerPausedEvent>().isNotEmpty() })
        // A content position of 40 000 ms reaches the receiver as 40 000 ms.
        player.seek(PlaybackPosition.ContentPlaybackPosition(40_000))
        assertEquals(40_000L, client.approximateStreamPosition)

        // Ending the session continues locally from the receiver's position.
        val loadsBefore = built.eventsOf<PlayerEvent.MediaLoadedEvent>().size
        castContext.sessionManager.endCurrentSession(true)
        assertTrue(built.idleUntil { built.eventsOf<PlayerEvent.MediaLoadedEvent>().size > loadsBefore })
        val resumed = built.eventsOf<PlayerEvent.MediaLoadedEvent>().last()
        // The local load resumes from the receiver's last position, and the overlay text is
        // cleared to "".
        assertEquals(PlaybackPosition.ContentPlaybackPosition(40_000), resumed.contentMetadata.initialPlaybackPosition)
        assertFalse(controller.isCasting())
        assertEquals("", status.text.toString())
    }

    @Test
    fun `with custom messaging the receiver's track lists reach the player and a selection goes back as a message`() {
        // This controller has no connection metadata and uses the activity as context. It is
        // destroyed at the end of the test, because `tearDown` only destroys the shared one.
        val messaging = CastSenderController(SonicCastConnectionMetadata(null, null, null, null, null), built.activity)
            .also { it.init("RECEIVER1", true) }
        built.build(castSenderController = messaging)
        castContext.sessionManager.startSession(castContext.device)
        val session = castContext.sessionManager.currentCastSession!!
        built.idleUntil { built.eventsOf<CastRemotePlayerEvent2.CastSessionStartedEvent>().isNotEmpty() }

        // `receiveMessage` returns true once the message is delivered on the "urn:x-cast:beam"
        // namespace. The message carries two audio tracks and one text track.
        assertTrue(session.receiveMessage(
            "urn:x-cast:beam",
            """{"type":"UPDATE_TRACK_LIST","audioTracks":[{"language":"en","displayName":"English","role":"original"},""" +
                """{"language":"fr","displayName":"Francais","role":"descriptive"}],""" +
                """"textTracks":[{"language":"de","displayName":"Deutsch","role":"subtitles"}]}"""
        ))
        assertTrue(built.idleUntil { built.eventsOf<AvailableAudioTracksChangeEvent>().isNotEmpty() })
        val audio = built.eventsOf<AvailableAudioTracksChangeEvent>().last().availableAudioTracks
        assertEquals(listOf("en", "fr"), audio.map { it.language })
        // Index 1 is the French track, whose "descriptive" role is expected as
        // `DESCRIPTIVE_AUDIO`.
        assertEquals(Track.AudioRole.DESCRIPTIVE_AUDIO, (audio[1] as Track.AudioTrack).role)
        assertTrue(built.idleUntil { built.eventsOf<AvailableTextTracksChangeEvent>().isNotEmpty() })

        // The player applies the viewer's track preferences to the new lists first.
        val before = session.sentMessages.size
        // A selection by language sends the full track object exactly as the receiver listed it.
        messaging.getTrackControls().selectAudioTrack("fr")
        // Clearing the text track sends SELECT_TEXT_TRACK with no "textTrack" field.
        messaging.getTrackControls().selectTextTrack(null)
        assertEquals(
            listOf(
                """{"type":"SELECT_AUDIO_TRACK","audioTrack":{"language":"fr","displayName":"Francais","role":"descriptive"}}""",
                """{"type":"SELECT_TEXT_TRACK"}"""
            ),
            session.sentMessages.drop(before).filter { it.first == "urn:x-cast:beam" }.map { it.second }
        )
        // Destroys this extra controller; `tearDown` only destroys the shared one.
        messaging.destroy()
    }

    @Test
    fun `the receiver's stream tracks reach the player and a selection switches the active track`() {
        // The shared controller (flag `false`) is used here, so tracks come from the remote media
        // client's tracks rather than from messages.
        val player = built.build(castSenderController = controller)
        castContext.sessionManager.startSession(castContext.device)
        player.load(ContentMetadata("content-1", "Title", "Subtitle", "collection-1"), true)
        val client = castContext.sessionManager.currentCastSession!!.remoteMediaClient
        built.idleUntil { built.eventsOf<CastRemotePlayerEvent2.CastSessionStartedEvent>().isNotEmpty() }

        // Track ids are 1, 2 and 3. The French track has no name, and only the text track has a
        // subtype.
        client.receiveMediaTracks(listOf(
            MediaTrack.Builder(1, MediaTrack.TYPE_AUDIO).setLanguage("en").setName("English").build(),
            MediaTrack.Builder(2, MediaTrack.TYPE_AUDIO).setLanguage("fr").setRoles(listOf(MediaTrack.ROLE_DESCRIPTION)).build(),
            MediaTrack.Builder(3, MediaTrack.TYPE_TEXT).setLanguage("de").setSubtype(MediaTrack.SUBTYPE_CAPTIONS).build()
        ))
        // Earlier events may carry other lists, so the wait looks for an audio list of two and any
        // non-empty text list.
        assertTrue(built.idleUntil {
            built.eventsOf<AvailableAudioTracksChangeEvent>().any { it.availableAudioTracks.size == 2 } &&
                built.eventsOf<AvailableTextTracksChangeEvent>().any { it.availableTextTracks.isNotEmpty() }
        })
        val audio = built.eventsOf<AvailableAudioTracksChangeEvent>().last { it.availableAudioTracks.size == 2 }.availableAudioTracks
        // The unnamed French track gets the label "Français". The English track has no roles and
        // is expected as `ORIGINAL`.
        assertEquals(listOf("English", "Français"), audio.map { it.label })
        assertEquals(listOf(Track.AudioRole.ORIGINAL, Track.AudioRole.DESCRIPTIVE_AUDIO), audio.map { it.role })
        val text = built.eventsOf<AvailableTextTracksChangeEvent>().last { it.availableTextTracks.isNotEmpty() }.availableTextTracks.single()
        // The text track's captions subtype is expected as `CLOSED_CAPTION`.
        assertEquals(Track.CaptionRole.CLOSED_CAPTION, text.role)

        controller.getTrackControls().selectAudioTrack("fr")
        controller.getTrackControls().selectTextTrack("de")
        // Selecting by language activates the matching ids: "fr" is 2 and "de" is 3. The ids are
        // sorted because their order is not fixed.
        assertEquals(listOf(2L, 3L), client.mediaStatus!!.activeTrackIds!!.sorted())
        controller.getTrackControls().selectTextTrack(null)
        // Clearing the text selection removes id 3 and leaves audio id 2 alone.
        assertEquals(listOf(2L), client.mediaStatus!!.activeTrackIds!!.toList())
    }
}
