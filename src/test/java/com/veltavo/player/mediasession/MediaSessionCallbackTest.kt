/*
 * Checks which player commands MediaSessionCallback offers a connecting controller after
 * setupSession, and that no session is made when PlaybackConfig forbids one. Each test builds the
 * callback with a freshly started PlayerKoin, an identity time converter and a listener that
 * collects every event it is given. To read the offered commands, commandsOffered builds a
 * throwaway probe session over the same ExoPlayer. It then calls the callback's onConnect with a
 * test-only controller. The player is released and PlayerKoin stopped after every test.
 */
package com.veltavo.player.mediasession

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.test.core.app.ApplicationProvider
import com.veltavo.player.automotive.AutomotiveRestrictionProvider
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaItem
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackSessionConfig
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.mediasession.metadata.MediaSessionMetadataMapper
import com.veltavo.player.timeline.CastAwarePositionConverter
import com.veltavo.player.timeline.PlayerTimeConverter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The session set up over the player offers controllers the commands the stream allows.
 */
@RunWith(RobolectricTestRunner::class)
class MediaSessionCallbackTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val published = mutableListOf<SessionAware>()
    private val player = ExoPlayer.Builder(context).build()
    /**
     * Returns positions unchanged in both directions, so no stream-to-content offset affects what
     * is checked.
     */
    private val sameTime = object : PlayerTimeConverter {
        override fun toContentTime(positionInStreamTimeMs: Long, timeline: Timeline?) = positionInStreamTimeMs
        override fun toStreamTime(positionInContentTimeMs: Long, timeline: Timeline?) = positionInContentTimeMs
    }

    @After
    fun tearDown() {
        // Releases the ExoPlayer built for this test instance, then stops the PlayerKoin that
        // callback() started.
        player.release()
        PlayerKoin.stopKoin()
    }

    private fun callback(config: PlaybackConfig = PlaybackConfig.Builder().build()): MediaSessionCallback {
        // Must run before the callback is built; tearDown stops it again.
        PlayerKoin.initKoin(context)
        return MediaSessionCallback(
            MediaSessionFactory(context),
            CastAwarePositionConverter(CastInteractor.instance, sameTime),
            MediaSessionMetadataMapper(),
            object : PlayerEventListener { override fun onEvent(event: SessionAware) { published += event } },
            config,
            AutomotiveRestrictionProvider(context),
            context
        )
    }

    /**
     * A one-stream item in the given mode. Both test items share the id and URL and differ only in
     * mode and session config.
     */
    private fun item(mode: StreamMode) = MediaItem(
        ContentMetadata("id1", "Title", "Sub", "c1", initialStreamMode = mode),
        Playable("id1", listOf(StreamInfo("http://127.0.0.1/a.mpd", mode, MediaRepresentationType.DASH)))
    )

    private fun commandsOffered(callback: MediaSessionCallback): Player.Commands {
        // Media3 refuses a second session whose id is still in use, so the probe is released right
        // after onConnect; that is what lets the first test probe twice.
        val probe = MediaSession.Builder(context, player).setId("probe").build()
        val controller = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
            "test.controller", 0, 0, 0, 0, false, Bundle.EMPTY
        )
        return callback.onConnect(probe, controller).availablePlayerCommands.also { probe.release() }
    }

    @Test
    fun `a VOD stream offers play pause and seeking, a live channel without DVR offers nothing`() {
        val callback = callback()
        val vod = item(StreamMode.Vod)
        callback.setupSession(player, vod, vod.playable.streamInfos.first(), null)
        // Runs the work setupSession posted to the main looper before the callback is asked for
        // commands.
        shadowOf(Looper.getMainLooper()).idle()
        val vodCommands = commandsOffered(callback)
        assertTrue(vodCommands.contains(Player.COMMAND_PLAY_PAUSE))
        assertTrue(vodCommands.contains(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM))

        // Turns the "dvr" feature off in the channel playable's session config.
        val noDvr = PlaybackSessionConfig(listOf(PlaybackSessionConfig.Feature("dvr", false)))
        val channel = item(StreamMode.Channel).let {
            it.copy(playable = it.playable.copy(playbackSessionConfig = noDvr))
        }
        callback.setupSession(player, channel, channel.playable.streamInfos.first(), null)
        // A live channel with DVR off gets an empty command set: not even play/pause.
        assertEquals(0, commandsOffered(callback).size())
        // Releases the session setupSession made for the channel.
        callback.releaseSession()
    }

    @Test
    fun `no session is made when the config forbids it`() {
        // allowMediaSessionCreation = false is the only difference from the default config.
        val callback = callback(PlaybackConfig.Builder(allowMediaSessionCreation = false).build())
        val vod = item(StreamMode.Vod)
        callback.setupSession(player, vod, vod.playable.streamInfos.first(), null)
        // Without a session the default connection (all of the player's commands) is offered
        val offered = commandsOffered(callback)
        // Only non-emptiness is checked, which separates this case from the empty set a DVR-less
        // channel gets.
        assertFalse(offered.size() == 0)
        // The listener received no event at all from setupSession.
        assertEquals(published, emptyList<SessionAware>())
    }
}
