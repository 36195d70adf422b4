/*
 * Starts the ticket stub interactor built by `TicketStubInteractorFactory`, with a UI adapter that
 * records "show WxH" and "dismiss", a `NetworkClient` on a `MockWebServer`, and two durations. It
 * runs in an IO coroutine against a player state source made of three `MutableStateFlow`s that the
 * test sets by hand: the stream event, whether content overlays are allowed, and the player state.
 * The server serves a generated PNG for the creative and 204 for everything else. `awaitUi` idles
 * Robolectric's main looper between polls so anything queued on it runs before the UI record is
 * checked.
 */
package com.veltavo.adtech.ticketstub

import android.graphics.Bitmap
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.PlaybackStartType
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.TicketStubAd
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubPlayerStateSource
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubUiAdapter
import com.veltavo.adtech.ticketstub.domain.interactor.PlayerState
import com.veltavo.adtech.ticketstub.domain.interactor.Stream
import com.veltavo.adtech.ticketstub.domain.interactor.TicketStubEvent
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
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

/**
 * The ticket stub job on the domain side, built by the factory the overlay calls: a loaded stream's
 * stub (its creative loaded through Glide from the local server) shows once the content playhead
 * reaches its time offset while playing, fires its impression beacon, and hides after its overlay
 * duration.
 */
@RunWith(RobolectricTestRunner::class)
class TicketStubInteractorTest {
    private val received = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request.path!!
                // A real 240x68 PNG, so the creative decodes to a bitmap whose size the UI record
                // shows.
                if (request.path == "/stub.png") {
                    val png = okio.Buffer()
                    Bitmap.createBitmap(240, 68, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
                    return MockResponse().setHeader("Content-Type", "image/png").setBody(png)
                }
                return MockResponse().setResponseCode(204)
            }
        }
        start()
    }
    /**
     * Cancelled in `stop` before the server shuts down, which ends the interactor's `start`.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    @After
    fun stop() {
        scope.cancel()
        server.shutdown()
    }

    private val ui = CopyOnWriteArrayList<String>()
    /**
     * Both calls accept by returning true, so the interactor always sees its show and dismiss
     * succeed.
     */
    private val playerUi = object : TicketStubUiAdapter {
        override fun showOverlay(ticketStubAdImage: Bitmap, clickThrough: String?): Boolean {
            ui += "show ${ticketStubAdImage.width}x${ticketStubAdImage.height}"
            return true
        }

        override fun dismissOverlay(): Boolean {
            ui += "dismiss"
            return true
        }
    }

    /**
     * The flows start with no stream, overlays allowed, and the exiting state; the test changes
     * each one to step the interactor.
     */
    private val streams = MutableStateFlow<TicketStubEvent>(TicketStubEvent.Unloaded)
    private val inContent = MutableStateFlow(true)
    private val playhead = MutableStateFlow<PlayerState>(PlayerState.ExitingState)
    private val player = object : TicketStubPlayerStateSource {
        override val playbackState = streams
        override val overlayVisible = inContent
        override val ticketStubEvents = playhead
    }

    /**
     * Content and stream positions are both `seconds` in milliseconds, and the timestamp moves by
     * the same amount, so 10 gives 10_000 ms.
     */
    private fun progress(seconds: Long) = PlayerState.ProgressState(MediaPosition(seconds * 1000), MediaPosition(seconds * 1000), 1_700_000_000_000L + seconds * 1000)

    /**
     * Up to 500 polls 10 ms apart, about 5 s, then an `AssertionError` that lists what the UI did
     * receive.
     */
    private fun awaitUi(entry: String) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (entry in ui) return
            Thread.sleep(10)
        }
        throw AssertionError("no $entry in $ui")
    }

    @Test
    fun `the stub shows at its offset while playing, fires its impression and hides after its duration`() {
        // 10_000 ms is the playhead the stub waits for: nothing shows at 5 s, and it shows at 10
        // s.
        val ad = TicketStubAd(
            null, "ticket-stub", Duration(10_000L), Duration(300L), null, null, null, "creative-7", emptyList(),
            server.url("/stub.png").toString(), "image/png",
            TicketStubAd.TicketStubTargeting(listOf(server.url("/ts/imp").toString()), emptyList()), "ad-3", "Tonight"
        )
        val interactor = TicketStubInteractorFactory.createInteractor(
            playerUi, ApplicationProvider.getApplicationContext(), NetworkClient(server.url("/").toString(), null), null,
            Duration(5_000L), Duration(3_000L)
        )
        scope.launch { interactor.start(player) }
        // no stream yet: no stub
        awaitUi("dismiss")
        // Cleared so the emptiness checks below see only calls made after the stream loads.
        ui.clear()
        streams.value = TicketStubEvent.Loaded(Stream(ad, "playback-1", PlaybackStartType.AUTO, "video-1", StreamType.VOD, "session-1", null))

        // At 5 s the playhead is before the 10 s offset.
        playhead.value = progress(5)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("nothing before the offset: $ui", ui.isEmpty())

        // At the offset, but with overlays not allowed.
        inContent.value = false
        playhead.value = progress(10)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("nothing outside the content: $ui", ui.isEmpty())

        inContent.value = true
        // Only the overlay flag changes here, with the playhead still at 10 s, so re-allowing
        // overlays alone is enough to show the stub.
        awaitUi("show 240x68")
        awaitUi("dismiss")
        // Waits up to about 1 s for the impression request to follow the creative fetch.
        repeat(100) { if (received.size < 2) Thread.sleep(10) }
        // the creative through Glide, then the impression
        assertEquals(listOf("/stub.png", "/ts/imp"), received)
    }
}
