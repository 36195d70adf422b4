/*
 * Checks the overlay that BrightLineOverlayFactory creates for the player. Fed player events, the
 * overlay loads the first ad's companion into sdk, fills the counter and countdown, and asks the
 * player for visibility, pause and play. When the ad range ends, it tears down. The player event
 * streams, PlaybackCallbacks and EventVisitor are java.lang.reflect.Proxy instances, so the events
 * are pushed through subjects and the overlay's commands are read back as strings in requests. The
 * overlay works asynchronously on the main looper, so checks either poll with idleUntil or wait a
 * fixed time with settle.
 */
package com.veltavo.adtech.sdk.brightline

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.eventstreams.EventVisitor
import com.veltavo.dlfgo.R
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackSessionConfig
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.vastdata.CompanionData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.ui.common.overlay.Overlay
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The BrightLine job through the overlay factory the SDK hands the player, built as DefaultAdTechSdk
 * builds it (the consent flag from the session metadata), fed the player events of a stream whose
 * first ad carries a BrightLine companion. The BrightLine SDK is the stand-in under stubs/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BrightLineOverlayTest {
    /**
     * There is one PublishSubject per method name, created on first use by either the proxy or
     * emit, so both sides reach the same subject.
     */
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Any method that returns Observable gets the subject named after it; for example,
     * getPlaybackProgressObservable() returns subjects["getPlaybackProgressObservable"]. All other
     * methods return null.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables
    /**
     * A PublishSubject delivers only to its current subscribers and replays nothing.
     */
    private fun emit(stream: String, event: Any) = subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)

    /** The player commands the overlay sent, e.g. "requestOverlayVisibility bright_line true". */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Methods that Object declares are not recorded, because the check requires PlaybackCallbacks
     * to declare the method.
     */
    private val playerCallbacks = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackCallbacks::class.java)) { _, method, args ->
        if (method.declaringClass == PlaybackCallbacks::class.java) requests += "${method.name} ${args.joinToString(" ")}"
        // Every visibility request is granted: the result's visible flag is the requested one.
        if (method.name == "requestOverlayVisibility") OverlayVisibilityResult.OverlayVisibilityResultWithReason(visible = args[1] as Boolean) else null
    } as PlaybackCallbacks

    private val reported = CopyOnWriteArrayList<Any>()
    private val eventStreams = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EventVisitor::class.java)) { _, method, args ->
        if (method.declaringClass == EventVisitor::class.java) reported += args[0]
        null
    } as EventVisitor

    /**
     * For dependencies the tests do not drive: every call returns null.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * Its lists are shared by all overlays in a test run, so they are emptied before each test.
     */
    private val sdk = com.brightline.blsdk.BLCore.a.q()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun noPlayerContainerAndClearSdk() {
        // Any running PlayerKoin container is stopped, so each test starts with none.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        sdk.initializations.clear(); sdk.definitions.clear(); sdk.dismissals.clear()
    }

    /**
     * Drains the main looper and checks done up to 500 times, sleeping 10 ms between rounds (about
     * 5 s). It returns the final check, so on timeout the caller's assertTrue fails with its
     * message.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** Lets the overlay's asynchronous work run out, for checks that something did not happen. */
    private fun settle() = repeat(50) {
        // Has no condition to wait for, so it always runs 50 rounds (about half a second).
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /**
     * The Unconfined scope starts collecting on the caller's thread, so the flag has its value
     * before the overlay is built; null metadata is allowed.
     */
    private fun consentFlag(metadata: SessionMetadata?): StateFlow<Boolean?> =
        MutableStateFlow(metadata).consentStateFlow(CoroutineScope(Dispatchers.Unconfined))

    private fun consented(granted: Boolean?) =
        SessionMetadata(consentSettings = ConsentSettings(true, null, true, true, null, null, brightLineConsent = granted))

    /** The overlay as the player creates it, in a 640x360 player frame. */
    private fun overlay(flag: StateFlow<Boolean?>): Overlay {
        // debugEnabled is true, and trackingEnabled is the consent flag. The tests expect sdk to
        // be initialised with tracking off unless the consent is true.
        val factory = BrightLineOverlayFactory(
            context = activity,
            eventStreamsCallbacks = eventStreams,
            overlayConfig = createConfig(),
            debugEnabled = true,
            trackingEnabled = flag,
        )
        // Only the event streams and the callbacks are real; the three other dependencies are
        // null-returning proxies.
        val overlay = factory.createOverlay(playerEvents, unused(), playerCallbacks, unused(), unused())
        FrameLayout(activity).also(activity::setContentView).addView(overlay.view, FrameLayout.LayoutParams(640, 360))
        return overlay
    }

    /**
     * Each named feature becomes a disabled Feature in the session config; the second test passes
     * "brightline".
     */
    private fun stream(vararg disabled: String) = StreamInfo(
        "http://127.0.0.1/v.mpd", StreamMode.Vod, MediaRepresentationType.DASH,
        playbackSessionConfig = PlaybackSessionConfig(disabled.map { PlaybackSessionConfig.Feature(it, false) }),
    )

    /** A break of two counted ads and a bumper; the first ad carries a BrightLine companion. */
    private val adBreak = AdBreak("break-1", 0L, 65_000L, null, { null }) {
        // The counter counts only the two ads, so it reads "Ad 1 of 2" and ignores the bumper.
        linearAd("ad", 0L, 30_000L, 0) {
            // sdk.definitions is expected to hold this companion's apiFramework and creative URL
            // as JSON.
            LinearAdData(companions = listOf(CompanionData("BrightLine", listOf(CompanionData.CompanionCreative("http://127.0.0.1/bl/creative.json", "application/json")))))
        }
        linearAd("ad", 30_000L, 30_000L, 1) { LinearAdData() }
        linearAd("bumper", 60_000L, 5_000L, -1) { LinearAdData() }
    }

    private fun enterFirstAd(vararg disabled: String) {
        // The order matters: the playable (with any disabled features) comes first, then a
        // playhead at 5 s, then entry into the first ad. The countdown is then 30 s − 5 s = ":25".
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlaybackInfoResolutionEndEvent(Playable("video-1", listOf(stream(*disabled)))))
        emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(5_000L, 0L, 0L)))
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(adBreak.children[0], true))
    }

    @Test
    fun `a BrightLine companion in an ad range is shown by the SDK with its payload, counter and countdown, and Back dismisses the opened creative`() {
        val overlay = overlay(consentFlag(consented(true)))
        val counter = overlay.view.findViewById<TextView>(R.id.txt_ad_counter)
        val countdown = overlay.view.findViewById<TextView>(R.id.txt_ad_countdown_timer)
        val hosting = overlay.view.findViewById<ViewGroup>(R.id.bright_line_hosting_view)
        enterFirstAd()

        // Waits for the definition, the countdown and the counter together, because they arrive
        // asynchronously.
        assertTrue("shown: $requests", idleUntil { sdk.definitions.isNotEmpty() && countdown.text.toString() == ":25" && counter.text.isNotEmpty() })
        assertEquals("""{"apiFramework":"BrightLine","companion":{"url":"http://127.0.0.1/bl/creative.json"}}""", sdk.definitions.single())
        assertEquals("Ad 1 of 2", counter.text.toString())
        assertEquals(View.VISIBLE, overlay.view.findViewById<View>(R.id.ad_overlay).visibility)
        // containsAll is used because the order of the requests, and any others the overlay sends,
        // is not checked.
        assertTrue(requests.containsAll(listOf("requestOverlayVisibility player_controls false", "requestOverlayVisibility bright_line true")))
        // the SDK initialised with the test-environment config and tracking on (consent given)
        assertEquals(
            com.brightline.blsdk.BLCore.a.Init("https://services.brightline.tv/api/v2/config/1018", "https://events.brightline.tv/track", false),
            sdk.initializations.single(),
        )
        val creative = com.brightline.blsdk.UI.a.i().a()!!
        assertEquals(creative, hosting.getChildAt(0))
        // Writes a PNG of the overlay for inspection; nothing is asserted on it.
        screenshot(overlay.view)

        // the viewer opens the creative: the player is asked to pause, Back now closes the creative
        sdk.open()
        assertEquals("requestPause bright_line", requests.last())
        // A Back key-up is not consumed; only the key-down closes the creative.
        assertFalse("other keys pass", creative.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)))
        assertTrue("Back consumed", creative.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        // Closing it dismissed the creative once, asked the player to play and removed the
        // creative from the hosting view.
        assertEquals(1, sdk.dismissals.size)
        assertEquals("requestPlay bright_line", requests.last())
        assertEquals(0, hosting.childCount)
        assertFalse("closed: Back goes to the app", creative.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        overlay.release()
    }

    @Test
    fun `consent, capability and leaving the ad`() {
        // no consent, or no session metadata yet: the SDK is initialised with tracking off
        overlay(consentFlag(consented(false))).release()
        // Each overlay is released at once; only the initialisation it caused is checked.
        overlay(consentFlag(null)).release()
        // Both refused consent and null metadata give trackingOff true.
        assertEquals(listOf(true, true), sdk.initializations.map { it.trackingOff })

        // a stream whose session config disables BrightLine: nothing is loaded or shown
        val disabled = overlay(consentFlag(consented(true)))
        enterFirstAd("brightline")
        settle()
        // Even the visibility requests are absent when the feature is disabled.
        assertTrue("nothing shown: $requests", sdk.definitions.isEmpty() && requests.isEmpty())
        disabled.release()

        // leaving the ad for content dismisses the creative, pauses and hides the overlay
        val overlay = overlay(consentFlag(consented(true)))
        val countdown = overlay.view.findViewById<TextView>(R.id.txt_ad_countdown_timer)
        enterFirstAd()
        assertTrue(idleUntil { sdk.definitions.size == 1 })
        // Entering the chapter at 65 s, right after the break, is what ends the ad.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 65_000L, 500_000L, adBreak), true))
        // The last two requests must be the pause and then the hide.
        assertTrue("ended: $requests", idleUntil { requests.takeLast(2) == listOf("requestPause bright_line", "requestOverlayVisibility bright_line false") })
        assertEquals(1, sdk.dismissals.size)
        // The countdown is cleared when the ad is left.
        assertEquals("", countdown.text.toString())
        overlay.release()
    }

    private fun screenshot(view: View) {
        val root = view.parent as View
        // The parent frame is measured and laid out at exactly 640x360, so draw has sizes. With
        // GraphicsMode NATIVE, the drawing produces real pixels on the black bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 640, 360)
        val screen = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }
        root.draw(Canvas(screen))
        // Creates target/screens under the working directory if needed and overwrites
        // brightline-ad.png there.
        File("target/screens").apply { mkdirs() }.resolve("brightline-ad.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
