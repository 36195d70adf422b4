/*
 * Checks OfflineMediaSourceBuilder by giving its media sources to a real ExoPlayer. A DASH
 * manifest comes from a MockWebServer on loopback, and an HLS URL should fail. prepareUntil starts
 * preparation and alternates main-looper idling with short real sleeps, because loading happens on
 * player threads. DRM uses a default provider with no keys, for clear content.
 */
package com.veltavo.player.videoplayer

import android.content.Context
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.test.core.app.ApplicationProvider
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.drm.SessionManagerProvider
import com.veltavo.player.exoplayer.HdrDashManifestParser
import com.veltavo.player.exoplayer.LanguageMapper
import com.veltavo.player.exoplayer.ProtocolTolerantLoadErrorPolicy
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration

/**
 * The media source the player builds from a resolved stream, prepared by ExoPlayer against a DASH
 * manifest served from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineMediaSourceBuilderTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()
    private val player = ExoPlayer.Builder(context).build()

    /**
     * Clear content needs no keys, so keysetId is ignored and a default DRM provider is returned.
     */
    private val clearContent = object : SessionManagerProvider {
        override fun newDrmSessionManagerProvider(keysetId: ByteArray?) = DefaultDrmSessionManagerProvider()
    }

    @After
    fun tearDown() {
        // The player is released before the server shuts down.
        player.release()
        server.shutdown()
    }

    /**
     * No DRM-related values are passed. The two null arguments and the CMCD default are given as
     * they stand, with a load-error policy built fresh for each source.
     */
    private fun sourceFor(url: String, type: MediaRepresentationType) =
        OfflineMediaSourceBuilder(clearContent, null, null, CmcdConfiguration.Factory.DEFAULT, ProtocolTolerantLoadErrorPolicy())
            .buildMediaSource(context, StreamInfo(url, StreamMode.Vod, type), HdrDashManifestParser(false, LanguageMapper()))

    private fun prepareUntil(done: () -> Boolean) {
        player.prepare()
        // At most 300 rounds of 20 ms looper time plus 5 ms real sleep, about 1.5 s of wall time.
        // If done() is never true, the assertions afterwards fail.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun `a DASH stream prepares in the player with the duration of its manifest`() {
        // The manifest is unchanged, so its "PT4S" gives the 4000 ms duration checked below.
        val manifest = javaClass.getResource("clear.mpd")!!.readText()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/vod/clear.mpd") MockResponse().setBody(manifest) else MockResponse().setResponseCode(404)
        }
        // The dispatcher is set before start, so the first request is already routed.
        server.start(InetAddress.getByName("127.0.0.1"), 0)

        player.setMediaSource(sourceFor(server.url("/vod/clear.mpd").toString(), MediaRepresentationType.DASH))
        // player.duration stays C.TIME_UNSET until the manifest has been loaded and parsed.
        prepareUntil { player.duration != C.TIME_UNSET }

        // The first request the server received was for the manifest path.
        assertEquals("/vod/clear.mpd", server.takeRequest().path)
        assertEquals(4000L, player.duration)
    }

    @Test
    fun `an HLS stream cannot play in this build and the player reports a source error`() {
        // Port 9 is never contacted. The player error comes from the HLS source itself.
        player.setMediaSource(sourceFor("http://127.0.0.1:9/live.m3u8", MediaRepresentationType.HLS))
        prepareUntil { player.playerError != null }

        // The error's cause message reports that HLS playback is not available.
        assertTrue(player.playerError!!.cause!!.message!!.contains("HLS playback is not available"))
    }
}
