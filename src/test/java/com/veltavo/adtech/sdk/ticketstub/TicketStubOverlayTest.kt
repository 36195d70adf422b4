/*
 * Hosts TicketStubOverlayFactory's overlay in a Robolectric activity and serves the creative from
 * a MockWebServer that records every request path. Reflective proxies stand in for the player's
 * event observables, its playback callbacks and the event-streams visitor. Time moves only by
 * hand: frame() advances the paused main looper 16 ms and redraws the container, emit() publishes
 * an event and runs 15 frames, and framesUntil polls until a condition holds. overlay() must run
 * first, because it creates the activity and container that frame() draws. load() then sends one
 * stream's events in the order the overlay waits for them.
 */
package com.veltavo.adtech.sdk.ticketstub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.adtech.eventstreams.schema.AdEndEvent
import com.veltavo.adtech.sdk.IdResources
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.NonLinearAdData
import com.veltavo.player.common.models.timeline.vastdata.PauseAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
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
 * The ticket stub job through the overlay factory the SDK hands the player, fed the player events of
 * a stream whose timeline carries a ticket stub: the banner shows once the content playhead reaches
 * the stub's offset while playback is in the content (not in an ad break), with its creative loaded
 * from the local server, fires its impression, hides after its overlay duration and fires its
 * completion; each beacon is reported to the event streams. Then the rules it rests on: a stream
 * the player loads next drops the stub, and a timeline without a ticket stub shows none.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TicketStubOverlayTest {
    /**
     * Paths in arrival order; the assertions rely on the creative being fetched before the
     * impression.
     */
    private val received = CopyOnWriteArrayList<String>()
    /**
     * Started while the test instance is built, so server.url can be used in ticketStub and
     * overlay().
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request is recorded, including beacons answered with 204.
                received += request.path!!
                if (request.path == "/stub.png") {
                    val png = okio.Buffer()
                    // A 240x68 PNG built on the fly; its width is checked later to prove the image
                    // view shows this response.
                    Bitmap.createBitmap(240, 68, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(220, 120, 20)) }
                        .compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
                    return MockResponse().setHeader("Content-Type", "image/png").setBody(png)
                }
                // Beacons and any other path get an empty 204.
                return MockResponse().setResponseCode(204)
            }
        }
        start()
    }

    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Counts subscriptions per method, so overlay() can wait for the playback state stream to be
     * subscribed twice.
     */
    private val subscriptions = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Each call wraps the shared subject in a fresh doOnSubscribe. Every subscriber therefore sees
     * the same events but is counted separately.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() }
            .doOnSubscribe { subscriptions.getOrPut(method.name) { AtomicInteger() }.incrementAndGet() } else null
    } as PlayerEventObservables

    private val visibilityRequests = CopyOnWriteArrayList<Boolean>()
    /**
     * Records the requested visibility (true to show, false to hide) and always grants it, so the
     * overlay is never refused.
     */
    private val playerCallbacks = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackCallbacks::class.java)) { _, method, args ->
        if (method.name == "requestOverlayVisibility") {
            visibilityRequests += args[1] as Boolean
            OverlayVisibilityResult.OverlayVisibilityResultWithReason(visible = true)
        } else null
    } as PlaybackCallbacks

    private val reported = CopyOnWriteArrayList<String>()
    /**
     * Each onAdEnd event is reduced to "beaconType deliveryStatus lastSegment"; for example, a
     * beacon URL ending in /ts/imp becomes "imp". All other visitor calls are ignored.
     */
    private val eventStreams = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventVisitor::class.java)) { _, method, args ->
        if (method.name == "onAdEnd") (args[0] as AdEndEvent).let { reported += "${it.beaconType} ${it.deliveryStatus} ${it.beaconUrl.orEmpty().substringAfterLast('/')}" }
        null
    } as EventVisitor

    /**
     * Builds a proxy whose every method returns null, for factory arguments the test does not
     * drive.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private lateinit var container: FrameLayout
    /**
     * Redrawn on every frame; the first test saves it as a PNG.
     */
    private val screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)

    @Before
    fun noPlayerContainer() {
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    @After
    fun stop() {
        // Each test instance owns its server, so it is shut down after every test.
        server.shutdown()
    }

    /** One frame: the main looper's clock moves on and the player's container is drawn. */
    private fun frame() {
        // With Robolectric's paused looper, main-thread tasks run only when their time comes due
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
        // Measuring and laying out before drawing gives the views their 640x360 size, so the
        // visibility and draw checks see laid-out views.
        container.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 640, 360)
        screen.eraseColor(Color.BLACK)
        container.draw(Canvas(screen))
    }

    /**
     * Up to 1000 frames with 10 ms sleeps: about 16 s of looper time and at least 10 s of real
     * time, so background threads and main-thread timers both get to run. The final check is
     * returned after the loop.
     */
    private fun framesUntil(done: () -> Boolean): Boolean {
        repeat(1000) {
            frame()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /**
     * True only once the overlay has subscribed to every named subject; a name with no subject yet
     * counts as not listened to.
     */
    private fun listening(vararg streams: String) = streams.all { subjects[it]?.hasObservers() == true }

    /** Sends a player event, then lets the overlay's threads and the main looper take it in. */
    private fun emit(stream: String, event: Any) {
        subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)
        // Fifteen frames move the main clock 240 ms and give the overlay's other threads about 150
        // ms of real time.
        repeat(15) { frame(); Thread.sleep(10) }
    }

    /**
     * progress(10) gives a 10 000 ms playhead in both position fields and an epoch time 10 s past
     * a fixed base.
     */
    private fun progress(seconds: Long) = PlaybackProgressEvent(PlayheadData(seconds * 1000, seconds * 1000, 1_700_000_000_000L + seconds * 1000))

    /**
     * The 10 s timeOffset is what progress(10) and progress(12) reach. Impression and completion
     * go to /ts/imp and /ts/complete, and the creative comes from /stub.png.
     */
    private fun ticketStub(overlaySeconds: Int) = NonLinearAdData(
        type = "ticket-stub", adId = "ts-1", creativeId = "creative-7", title = "Tonight",
        beacons = PauseAdData.BeaconEvents(listOf(server.url("/ts/imp").toString()), listOf(server.url("/ts/complete").toString())),
        images = listOf(NonLinearAdData.Image(server.url("/stub.png").toString(), "image/png")),
        timeOffset = 10, overlayDuration = overlaySeconds, clickThroughUrl = "http://127.0.0.1/offer",
    )

    private lateinit var activity: AppCompatActivity

    /** The overlay as the player gets it from the SDK's factory, its view in the player's container. */
    private fun overlay(): Overlay {
        // setup() takes the activity to the resumed state, so views can be added and intents
        // started.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val factory = TicketStubOverlayFactory(
            overlayConfig = TicketStubOverlayConfig.DEFAULT,
            context = activity,
            apiFactory = NetworkClient(server.url("/").toString(), null),
            eventStreamsCallbacks = eventStreams,
        )
        // unused() fills the three factory arguments this test does not exercise.
        val overlay = factory.createOverlay(playerEvents, unused(), playerCallbacks, unused(), unused())
        container = FrameLayout(activity).also(activity::setContentView)
        // Sized to match the 640x360 frame the container is measured and drawn into.
        container.addView(overlay.view, FrameLayout.LayoutParams(640, 360))
        // The player's states are listened to twice: for the player's state, and (once the view collects) for each stream's stub.
        assertTrue(framesUntil { listening("getActiveRangeChangeObservable", "getPlaybackProgressObservable") && subscriptions["getPlaybackStateEventsObservable"]?.get() == 2 })
        return overlay
    }

    /** The events the player sends when it loads a stream whose timeline holds [nonLinearAds]. */
    private fun load(videoId: String, vararg nonLinearAds: NonLinearAdData): Timeline {
        // A timeline from 0 to 600 000 ms whose data lists the given non-linear ads.
        val timeline = Timeline("d-$videoId", 0L, 600_000L, getData = {
            object : TimelineData {
                override val nonLinearAdData = nonLinearAds.toList()
                override val streamProviderSessionId: String? = "sps-1"
            }
        }, createChildren = {})
        val stream = StreamInfo("http://127.0.0.1/$videoId.mpd", StreamMode.Vod, MediaRepresentationType.DASH)
        // Content metadata goes first; the rest waits until the overlay listens for timeline
        // updates.
        emit("getPlaybackStateEventsObservable", PlayerEvent.ContentMetadataEvent(ContentMetadata(videoId, "Title", "Subtitle", "collection")))
        // the stream's session has started when its timeline updates are listened to
        assertTrue(framesUntil { listening("getTimelineUpdateObservable") })
        // Resolution, stream info and then the timeline update carrying the ads follow, in the
        // order a player loads a stream.
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlaybackInfoResolutionEndEvent(Playable(videoId, listOf(stream))))
        emit("getPlaybackStateEventsObservable", PlayerEvent.StreamInfoEvent(stream))
        emit("getTimelineUpdateObservable", TimelineUpdatedEvent(timeline, 600_000L))
        return timeline
    }

    @Test
    fun `the stub shows at its offset in content, fires its impression, hides after its duration and completes`() {
        val overlay = overlay()
        val banner = overlay.view.findViewById<View>(IdResources.ticketStubImageLayout)
        val image = overlay.view.findViewById<ImageView>(IdResources.ticketStubImageView)

        // A 1 s overlay duration, so its expiry comes quickly within framesUntil.
        val timeline = load("video-1", ticketStub(overlaySeconds = 1))
        // Chapter from 0 to 300 000 ms: playback is in content.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 0L, 300_000L, timeline), true))
        // At 5 s the playhead is still short of the 10 s offset.
        emit("getPlaybackProgressObservable", progress(5))
        assertTrue("nothing before its offset", banner.visibility != View.VISIBLE && received.isEmpty())
        // the offset is reached in an ad break: nothing until playback is back in content
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(LinearAd("ad-1", 300_000L, 30_000L, timeline, 0) { null }, true))
        emit("getPlaybackProgressObservable", progress(10))
        assertTrue("nothing in the ad break", banner.visibility != View.VISIBLE && received.isEmpty() && visibilityRequests.isEmpty())

        // No new progress is sent: the return to content, with the playhead still at 10 s, is
        // expected to show the stub by itself.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-2", 330_000L, 270_000L, timeline), true))
        assertTrue("the stub shows: $received", framesUntil { banner.visibility == View.VISIBLE && "/ts/imp" in received })
        // The creative is fetched before the impression beacon goes out.
        assertEquals("/stub.png", received.first())
        assertEquals(listOf(true), visibilityRequests)
        // Width 240 matches the served PNG, so the image came from the server.
        assertEquals(240, (image.drawable as BitmapDrawable).bitmap.width)
        // Saves the current frame under target/screens for inspection.
        File("target/screens").apply { mkdirs() }.resolve("ticket-stub.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // a tap opens its click-through
        image.performClick()
        // Robolectric records the started intent; its data is expected to be the stub's
        // click-through URL.
        assertEquals("http://127.0.0.1/offer", shadowOf(activity).nextStartedActivity.dataString)

        // its overlay duration (1 s) later it hides, the player is told, and its completion fires
        assertTrue("hidden: $visibilityRequests", framesUntil { banner.visibility != View.VISIBLE && visibilityRequests == listOf(true, false) })
        // Four reports: each beacon is reported once as SENT and once as ACKNOWLEDGED.
        assertTrue("completion: $received", framesUntil { "/ts/complete" in received && reported.size == 4 })
        assertEquals(listOf("/stub.png", "/ts/imp", "/ts/complete"), received)
        // Sorted so the check does not depend on the order the reports arrive from other threads.
        assertEquals(
            listOf("COMPLETE ACKNOWLEDGED complete", "COMPLETE SENT complete", "IMPRESSION ACKNOWLEDGED imp", "IMPRESSION SENT imp"),
            reported.sorted()
        )
        overlay.release()
    }

    @Test
    fun `a new stream drops the shown stub, and a stream without a ticket stub shows none`() {
        val overlay = overlay()
        val banner = overlay.view.findViewById<View>(IdResources.ticketStubImageLayout)
        // A 60 s duration cannot expire during the test, so the stub can only go because of the
        // next stream.
        val first = load("video-1", ticketStub(overlaySeconds = 60))
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 0L, 600_000L, first), true))
        // At 12 s in content the 10 s offset has passed, so the stub shows.
        emit("getPlaybackProgressObservable", progress(12))
        assertTrue("the stub shows: $received", framesUntil { banner.visibility == View.VISIBLE && "/ts/imp" in received })

        // the next stream's timeline holds only a pause ad: the stub goes, with no completion, and none comes back
        val pauseAd = NonLinearAdData(type = "pause", adId = "pause-1", images = listOf(NonLinearAdData.Image(server.url("/pause.png").toString(), "image/png")))
        // Loading a second stream is what is expected to drop the shown stub.
        val second = load("video-2", pauseAd)
        assertTrue("dropped: $visibilityRequests", framesUntil { banner.visibility != View.VISIBLE && visibilityRequests == listOf(true, false) })
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 0L, 600_000L, second), true))
        // Past the offset again, but the new timeline has no ticket stub, so nothing may show.
        emit("getPlaybackProgressObservable", progress(20))
        // No completion beacon, and no request for the pause ad's image.
        assertEquals(listOf("/stub.png", "/ts/imp"), received)
        assertEquals(listOf(true, false), visibilityRequests)
        overlay.release()
    }
}
