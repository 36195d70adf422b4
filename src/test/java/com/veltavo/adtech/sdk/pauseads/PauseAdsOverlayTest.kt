/*
 * Builds the overlay through PauseAdsOverlayProvider inside a Robolectric AppCompatActivity and
 * feeds it player events through a reflection proxy that hands out one PublishSubject per stream
 * name. Each emit is followed by a 150 ms pause. A local MockWebServer records every path: it
 * serves the creative PNG, answers /pause-ads with a JSON ad list for dynamic mode and answers
 * everything else with 204. Further proxies take the place of the player's callbacks, logging each
 * visibility request and optionally refusing a show, and of the event visitor, logging each ad-end
 * beacon report. The tests assert on these logs and on the image view's visibility, idling the
 * main looper between checks.
 */
package com.veltavo.adtech.sdk.pauseads

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.sdk.PlayerOverlayConfig
import com.veltavo.adtech.sdk.defaultsdk.SdkConfig.Features.PauseAds.Mode
import com.veltavo.dlfgo.R
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.veltavo.player.common.models.timeline.vastdata.PauseAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import com.ralranex.gmss.DynamicAdFetcher
import com.ralranex.gmss.models.AdSparxNonLinearAd
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The pause ads job through the overlay the SDK hands the player (PauseAdsOverlayProvider, with the
 * arguments DefaultAdTechSdk gives it), fed the player events a stream with a pause ad in its timeline
 * sends: pausing during content (not in an ad break) shows the creative (loaded from its URL on the local server) and
 * fires its impression, resuming hides it and fires its completion; each beacon is reported to the
 * event streams.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PauseAdsOverlayTest {
    /**
     * Paths in arrival order; the tests read the first entry and check membership.
     */
    private val received = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request.path!!
                if (request.path == "/pause.png") {
                    // A solid 320×180 bitmap encoded as PNG into an okio buffer, which becomes the
                    // response body.
                    val png = okio.Buffer()
                    Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 90, 200)) }
                        .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
                    return MockResponse().setHeader("Content-Type", "image/png").setBody(png)
                }
                // Matched by prefix because the fetcher's query parameters follow the path.
                if (request.path!!.startsWith("/pause-ads")) {
                    // the ad server's answer to a dynamic pause ad request
                    return MockResponse().setHeader("Content-Type", "application/json").setBody(
                        """[{"type":"pause","creativeId":"dynamic-1","staticResources":[{"url":"${request.requestUrl!!.resolve("/pause.png")}","creativeType":"image/png"}],
                        "events":{"impressions":["${request.requestUrl!!.resolve("/dpa/imp")}"]}}]"""
                    )
                }
                // Beacons and any other path get an empty 204 answer.
                return MockResponse().setResponseCode(204)
            }
        }
        start()
    }

    /** The player's event streams, one subject per stream the overlay may ask for. */
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables
    /**
     * Creates the subject if the overlay has not asked for it yet; an event emitted with no
     * subscriber is dropped.
     */
    private fun emit(stream: String, event: Any) {
        subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)
        // Gives the overlay time to handle each event before the next one.
        Thread.sleep(150)
    }

    private val visibilityRequests = CopyOnWriteArrayList<Boolean>()
    /** Whether the player refuses to show the overlay, as it does while another overlay outranks it. */
    private var showRefused = false
    /**
     * Only requestOverlayVisibility is answered; args[1] is the requested visibility, true for
     * show.
     */
    private val playerCallbacks = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackCallbacks::class.java)) { _, method, args ->
        if (method.name == "requestOverlayVisibility") {
            visibilityRequests += args[1] as Boolean
            // Refuses only a show while showRefused is set, and hides are always granted;
            // showRefused true with args[1] true gives visible = false.
            OverlayVisibilityResult.OverlayVisibilityResultWithReason(visible = !(showRefused && args[1] as Boolean))
        } else null
    } as PlaybackCallbacks

    private val reported = CopyOnWriteArrayList<String>()
    private val eventStreams = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventVisitor::class.java)) { _, method, args ->
        if (method.name == "onAdEnd") (args[0] as AdEndEvent).let { reported += "${it.beaconType} ${it.deliveryStatus} ${it.beaconUrl.orEmpty().substringAfterLast('/')}" }
        null
    } as EventVisitor

    /**
     * A proxy that answers null to every call, for the createOverlay arguments these tests never
     * exercise.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    @Before
    fun noPlayerContainer() {
        // Stops any PlayerKoin container left running, so each test starts without one.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Up to 1000 rounds of idling the main looper, checking and sleeping 10 ms; returns the last
     * check so assertTrue reports the failure.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** The item's static pause ad, with its image and beacons on the local server. */
    private fun staticPauseAd() = NonLinearAdData(
        type = "pause", adId = "pause-1", creativeId = "creative-1", title = "Pause",
        beacons = PauseAdData.BeaconEvents(listOf(server.url("/pa/imp").toString()), listOf(server.url("/pa/complete").toString())),
        images = listOf(NonLinearAdData.Image(server.url("/pause.png").toString(), "image/png")),
    )

    /** Starts a VOD item whose timeline carries [pauseAds]; gives that timeline. */
    private fun playContent(pauseAds: List<NonLinearAdData>): Timeline {
        // getData returns this item's pause ads and a stream provider session id.
        val timeline = Timeline("d-1", 0L, 600_000L, getData = {
            object : TimelineData {
                override val nonLinearAdData = pauseAds
                override val streamProviderSessionId: String? = "sps-1"
            }
        }, createChildren = {})
        val stream = StreamInfo("http://127.0.0.1/v.mpd", StreamMode.Vod, MediaRepresentationType.DASH)
        emit("getPlaybackStateEventsObservable", PlayerEvent.ContentMetadataEvent(ContentMetadata("video-1", "Title", "Subtitle", "collection")))
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlaybackInfoResolutionEndEvent(Playable("video-1", listOf(stream))))
        emit("getPlaybackStateEventsObservable", PlayerEvent.StreamInfoEvent(stream))
        // The overlay learns of the timeline, 600 000 ms long, from this event.
        emit("getTimelineUpdateObservable", TimelineUpdatedEvent(timeline, 600_000L))
        return timeline
    }

    @Test
    fun `pausing in content shows the pause ad and fires its impression, resuming hides it`() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Static mode with a null fetcher, so the ad must come from the timeline's own data.
        val provider = PauseAdsOverlayProvider(
            createOverlay(PlayerOverlayConfig(overlayPriority = 110, overlayZOrder = 110u)),
            activity,
            NetworkClient(server.url("/").toString(), null),
            null,
            200L,
            100L,
            Mode.STATIC,
            eventStreams,
            Observable.never(),
            MutableStateFlow(SessionMetadata(advertisingId = "ad-id", sessionId = "session-1")),
            Platform.AndroidPlatform(FormFactor.MOBILE_PHONE),
        )
        // The three unused() arguments are proxies that answer null.
        val overlay = provider.createOverlay(playerEvents, unused(), playerCallbacks, unused(), unused())
        val container = FrameLayout(activity).also(activity::setContentView)
        container.addView(overlay.view, FrameLayout.LayoutParams(640, 360))
        val image = overlay.view.findViewById<ImageView>(R.id.pause_ads_image_view)
        // Gives the overlay time to subscribe before the first event.
        Thread.sleep(300)

        val timeline = playContent(listOf(staticPauseAd()))
        // a pause inside an ad break shows nothing until playback is back in content
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(LinearAd("ad-1", 0L, 30_000L, timeline, 0) { null }, true))
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlayerPausedEvent())
        // Waits 800 ms and idles the main looper so that any reaction would have happened before
        // the negative check.
        Thread.sleep(800)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("nothing in the ad break", image.visibility != View.VISIBLE && received.isEmpty() && visibilityRequests.isEmpty())

        // The chapter from 30 000 ms moves playback back into content, and the ad appears with no
        // new pause event.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 30_000L, 570_000L, timeline), true))
        assertTrue("the pause ad shows: $received", idleUntil { image.visibility == View.VISIBLE && "/pa/imp" in received })
        assertEquals(listOf(true), visibilityRequests)
        // The creative is requested before anything else, including the impression.
        assertEquals("/pause.png", received.first())

        // Measures, lays out and draws the 640×360 container into a bitmap, then writes it to
        // target/screens; no assertion reads that file.
        container.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 640, 360)
        val screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        container.draw(Canvas(screen))
        File("target/screens").apply { mkdirs() }.resolve("pause-ad.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // The stopped state is what these tests send as the resume.
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlayerStoppedEvent())
        assertTrue("resuming hides it: $visibilityRequests", idleUntil { image.visibility != View.VISIBLE && visibilityRequests == listOf(true, false) })
        // Waits for four reports: two beacons, each reported as sent and as acknowledged.
        assertTrue("completion after the hide: $received", idleUntil { "/pa/complete" in received && reported.size == 4 })
        // each beacon reported to the event streams when sent and when acknowledged
        assertEquals(
            listOf("COMPLETE ACKNOWLEDGED complete", "COMPLETE SENT complete", "IMPRESSION ACKNOWLEDGED imp", "IMPRESSION SENT imp"),
            reported.sorted()
        )
        // Releases the overlay once its assertions are done.
        overlay.release()
    }

    @Test
    fun `a pause ad the player refused to show is still dismissed on resume`() {
        // Set before the overlay exists, so its first show request is already refused.
        showRefused = true
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val overlay = PauseAdsOverlayProvider(
            createOverlay(PlayerOverlayConfig(overlayPriority = 110, overlayZOrder = 110u)),
            activity, NetworkClient(server.url("/").toString(), null), null, 200L, 100L, Mode.STATIC, eventStreams,
            Observable.never(), MutableStateFlow(SessionMetadata(advertisingId = "ad-id", sessionId = "session-1")),
            Platform.AndroidPlatform(FormFactor.MOBILE_PHONE),
        ).createOverlay(playerEvents, unused(), playerCallbacks, unused(), unused())
        FrameLayout(activity).also(activity::setContentView).addView(overlay.view, FrameLayout.LayoutParams(640, 360))
        Thread.sleep(300)

        val timeline = playContent(listOf(staticPauseAd()))
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 0L, 600_000L, timeline), true))
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlayerPausedEvent())
        // The impression fires even though the show was refused.
        assertTrue("show asked for and refused: $visibilityRequests", idleUntil { visibilityRequests == listOf(true) && "/pa/imp" in received })

        emit("getPlaybackStateEventsObservable", PlayerEvent.PlayerStoppedEvent())
        // A hide is still requested, and the completion is still sent after the refused show.
        assertTrue("resuming still hides it and completes: $visibilityRequests $received",
            idleUntil { visibilityRequests == listOf(true, false) && "/pa/complete" in received })
        overlay.release()
    }

    /** The app's fetcher of dynamic ads: asks the ad server (the local one) for the ads of a position. */
    private val fetcher = object : DynamicAdFetcher {
        // Any failure, including the cast below when the position is not an Offset, is caught by
        // runCatching and returned as a failed Result.
        override suspend fun intake(
            type: DynamicAdFetcher.AdType,
            position: DynamicAdFetcher.Position,
            session: DynamicAdFetcher.Session,
            device: DynamicAdFetcher.Device,
        ): Result<List<AdSparxNonLinearAd>> = runCatching {
            val url = server.url("/pause-ads").newBuilder()
                .addQueryParameter("position", (position as DynamicAdFetcher.Position.Offset).positionMs.toString())
                .addQueryParameter("session", session.sessionId)
                .addQueryParameter("edit", session.editId)
                .addQueryParameter("device", device.adId)
                .build()
            // use closes the response after its body has been read.
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
                // ignoreUnknownKeys skips any fields in the server's JSON that the model does not
                // declare.
                Json { ignoreUnknownKeys = true }.decodeFromString(ListSerializer(AdSparxNonLinearAd.serializer()), it.body!!.string())
            }
        }
    }

    @Test
    fun `in dynamic mode pausing fetches the pause ad from the ad server, shows it and fires its impression`() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Dynamic mode with the local fetcher, so the ad is fetched on pause rather than read from
        // the timeline.
        val overlay = PauseAdsOverlayProvider(
            createOverlay(PlayerOverlayConfig(overlayPriority = 110, overlayZOrder = 110u)),
            activity, NetworkClient(server.url("/").toString(), null), fetcher, 200L, 100L, Mode.DYNAMIC, eventStreams,
            Observable.never(), MutableStateFlow(SessionMetadata(advertisingId = "ad-id", sessionId = "session-1")),
            Platform.AndroidPlatform(FormFactor.MOBILE_PHONE),
        ).createOverlay(playerEvents, unused(), playerCallbacks, unused(), unused())
        FrameLayout(activity).also(activity::setContentView).addView(overlay.view, FrameLayout.LayoutParams(640, 360))
        val image = overlay.view.findViewById<ImageView>(R.id.pause_ads_image_view)
        Thread.sleep(300)

        // the stream's timeline has no pause ad of its own
        val timeline = playContent(emptyList())
        // The chapter covers the whole timeline, so playback is in content when the pause arrives.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 0L, 600_000L, timeline), true))
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlayerPausedEvent())

        assertTrue("the fetched pause ad shows: $received", idleUntil { image.visibility == View.VISIBLE && "/dpa/imp" in received })
        // Rebuilds a full URL from the recorded path so its query parameters can be read.
        val request = server.url(received.first { it.startsWith("/pause-ads") })
        // The edit parameter carries "video-1", the id from the item's ContentMetadata.
        assertEquals(listOf("session-1", "video-1", "ad-id"), listOf("session", "edit", "device").map { request.queryParameter(it) })
        // the request names the paused stream position
        assertTrue(request.queryParameter("position")!!.toLongOrNull() != null)
        // Exactly one visibility request was made, and it asked for a show.
        assertEquals(listOf(true), visibilityRequests)
        overlay.release()
    }
}
