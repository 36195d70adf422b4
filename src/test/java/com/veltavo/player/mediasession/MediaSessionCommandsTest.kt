package com.veltavo.player.mediasession

import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import com.veltavo.player.BuiltPlayer
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ContentDurationUpdatedEvent
import com.veltavo.player.common.events.PlaybackCommand
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/**
 * The media session the built player opens on load takes a controller's pause and play: the
 * player acts on them and publishes them as playback commands.
 */
@RunWith(RobolectricTestRunner::class)
class MediaSessionCommandsTest {

    private val manifest = javaClass.getResource("/com/veltavo/player/videoplayer/clear.mpd")!!.readText()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        start(InetAddress.getByName("127.0.0.1"), 0)
    }
    private val player = BuiltPlayer {
        StreamInfo(server.url("/vod/clear.mpd").toString(), StreamMode.Vod, MediaRepresentationType.DASH)
    }

    @After
    fun tearDown() {
        player.close()
        server.shutdown()
    }

    @Test
    fun `a system controller's pause and play reach the player as commands`() {
        player.build()
        player.load()
        player.idleUntil { player.eventsOf<ContentDurationUpdatedEvent>().isNotEmpty() }
        val callback = PlayerKoin.koin!!.getScope("playerSession").get<MediaSessionCallback>()
        val session = MediaSessionCallback::class.java.getDeclaredField("mediaSession")
            .apply { isAccessible = true }.get(callback) as MediaSession

        val future = MediaController.Builder(player.activity, session.token).buildAsync()
        player.idleUntil { future.isDone }
        val controller = future.get()
        controller.pause()
        player.idleUntil { player.eventsOf<PlaybackCommand>().isNotEmpty() }
        assertFalse(session.player.playWhenReady)
        controller.play()
        player.idleUntil { player.eventsOf<PlaybackCommand>().size > 1 }
        controller.release()

        assertTrue(session.player.playWhenReady)
        assertEquals(listOf(PlaybackCommand.PauseCommand, PlaybackCommand.PlayCommand), player.eventsOf<PlaybackCommand>())
    }
}
