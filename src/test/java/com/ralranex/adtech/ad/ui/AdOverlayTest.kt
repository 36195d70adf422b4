/*
 * Drives the ad overlay through fake player interfaces under Robolectric. Observable-returning
 * player methods are proxied to per-name PublishSubjects that the test feeds with emit, while
 * visibility requests and mapped overlay events are recorded in lists. Each test builds the
 * overlay on a real activity, pushes range and playhead events, and drains the main looper with
 * idleUntil until the expected text or visibility appears. A separate test checks the overlay's
 * time formatting.
 */
package com.ralranex.adtech.ad.ui

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralranex.adtech.ad.ui.event.AdContainerEvent
import com.veltavo.dlfgo.R
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.ui.common.overlay.OverlayVisibilityResult
import com.veltavo.player.ui.common.overlay.PlaybackCallbacks
import com.veltavo.player.ui.common.overlay.events.OverlayEventMapper
import com.veltavo.player.ui.common.overlay.events.OverlayEventResult
import com.veltavo.player.common.di.PlayerKoin
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Proxy
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The ad UI overlay as the player creates it (OverlayFactory.createOverlay with the player's
 * observables), fed the active range and playhead of an ad break.
 */
@RunWith(RobolectricTestRunner::class)
class AdOverlayTest {
    /**
     * The proxy and emit share these subjects through getOrPut, so a stream name passed to emit
     * must equal the interface method's name for the event to reach the overlay.
     */
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Any method returning Observable yields the subject for that method's name; every other
     * method returns null.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables
    private fun emit(stream: String, event: Any) = subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)

    private val visibility = CopyOnWriteArrayList<String>()
    /**
     * Each requestOverlayVisibility call is logged as "<first arg> <second arg>" and answered with
     * a result whose visibility echoes the requested flag; other callbacks return null.
     */
    private val playerCallbacks = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlaybackCallbacks::class.java)) { _, method, args ->
        if (method.name == "requestOverlayVisibility") {
            visibility += "${args[0]} ${args[1]}"
            OverlayVisibilityResult.OverlayVisibilityResultWithReason(visible = args[1] as Boolean)
        } else null
    } as PlaybackCallbacks

    private val dispatched = CopyOnWriteArrayList<SenderOverlayInfo>()
    private val dispatcher = object : OverlayEventMapper {
        // Records every event the overlay sends and reports it as forwarded.
        override fun mapEvent(event: SenderOverlayInfo): OverlayEventResult = OverlayEventResult.Forwarded.also { dispatched += event }
    }

    /**
     * Proxy for an interface the test does not exercise: every call returns null, so a method with
     * a primitive return type would throw NullPointerException if called through it.
     */
    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    /**
     * Runs queued main-looper work up to 500 times with 10 ms pauses, about 5 s in all, and
     * returns true as soon as done holds; the pauses let work posted from other threads arrive.
     * One last check after the loop decides the result.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    @Before
    fun noPlayerContainer() {
        // Stops a player container left running by an earlier test, so the overlay starts without
        // one.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
    }

    @Test
    fun `in a linear ad the ad UI shows the ad counter and the time left, and hides in content`() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val overlay = AdOverlay(activity).createOverlay(playerEvents, dispatcher, playerCallbacks, unused(), unused())
        // The overlay's view is attached under the activity's content view before its children are
        // looked up.
        FrameLayout(activity).also(activity::setContentView).addView(overlay.view)
        val counter = overlay.view.findViewById<TextView>(R.id.ad_ui_counter)
        val countdown = overlay.view.findViewById<TextView>(R.id.ad_ui_countdown)
        // The break starts at 100 000 ms and lasts 95 000 ms: ads at 100-130 s and 130-190 s, then
        // a 5 s bumper with index -1.
        val adBreak = AdBreak("break-1", 100_000L, 95_000L, null, { null }) {
            linearAd("ad", 100_000L, 30_000L, 0) { LinearAdData() }
            linearAd("ad", 130_000L, 60_000L, 1) { LinearAdData() }
            linearAd("bumper", 190_000L, 5_000L, -1) { LinearAdData() }
        }

        // The second ad becomes active. Playhead 134 600 is 4 600 ms into its 60 000 ms, leaving
        // 55 400 ms, shown as ":55"; the counter reads "Ad 2 of 2" from index 1, with the bumper
        // not counted.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(adBreak.children[1], true))
        emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(134_600L, 0L, 0L)))
        assertTrue("countdown: ${countdown.text}", idleUntil { countdown.text.toString() == ":55" })
        assertEquals("Ad 2 of 2", counter.text.toString())
        assertEquals(listOf("ad_ui_overlay true"), visibility)
        // the ad measurement is told the overlay's frame and the views over the ad
        val frame = dispatched.filterIsInstance<AdContainerEvent>().single()
        assertEquals(overlay.view, frame.frameRef?.get())
        assertEquals(listOf(R.id.ad_ui_counter, R.id.ad_ui_countdown), frame.listeners?.map { it.viewId })

        // When a chapter after the break becomes active, the overlay must ask to hide, appended
        // after the earlier show request.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-1", 195_000L, 300_000L, null), true))
        assertTrue("hidden: $visibility", idleUntil { visibility == listOf("ad_ui_overlay true", "ad_ui_overlay false") })
        overlay.release()
    }

    @Test
    fun `time formats`() {
        val builder = StringBuilder()
        val formatter = TimeFormatter(builder, Formatter(builder, Locale.US))
        // Traced inputs: 1 499 ms rounds down to ":01" and 1 500 rounds up to ":02"; 65 000 gives
        // "01:05"; 3 725 000 (1 h 2 min 5 s) gives "1:02:05"; -5 000 gives "-:05"; the extreme
        // negative value still gives ":00".
        assertEquals(
            listOf(":00", ":01", ":02", "01:05", "1:02:05", "-:05"),
            listOf(-9223372036854775807L, 1_499L, 1_500L, 65_000L, 3_725_000L, -5_000L).map(formatter::formatMillis),
        )
    }
}
