/*
 * Runs the viewability plugin created by its factory against a `MockWebServer` that records every
 * request path. The player's event observables come from a proxy that hands each
 * Observable-returning method its own `PublishSubject`, keyed by method name. The `emit` helper
 * pushes events into the same subject the plugin subscribed to by naming that method. Requests
 * leave on other threads, so `awaitTrue` polls until the expected paths arrive.
 */
package com.veltavo.adtech.sdk.viewability

import com.veltavo.adtech.common.network.NetworkClient
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.LifecycleEventParam
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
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

/**
 * The viewability job through the factory and the plugin it gives the player: during a linear ad,
 * an impression whose on-screen time (2 s by default) has played is requested at its viewable URL;
 * when the player goes away, the impressions still pending are requested at their not-viewable URLs.
 */
@RunWith(RobolectricTestRunner::class)
class ViewabilityPluginTest {
    /**
     * Appended on the server's threads while the test reads it, hence the copy-on-write list;
     * order is arrival order.
     */
    private val received = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request.path!!
                return MockResponse().setResponseCode(204)
            }
        }
        start()
    }

    /**
     * `getOrPut` on one map from both the proxy and `emit` makes them share a subject per stream.
     * A `PublishSubject` only reaches current subscribers, so events must be emitted after
     * `createPlugin` has subscribed.
     */
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables

    private fun emit(stream: String, event: Any) = subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)

    /**
     * Up to 1000 checks 10 ms apart, about 10 s, then one last check. It returns the result
     * instead of throwing so the caller asserts it.
     */
    private fun awaitTrue(done: () -> Boolean): Boolean {
        repeat(1000) {
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Each impression's viewable, not-viewable and undetermined URLs sit under `/<id>/`. The
     * recorded path therefore tells which impression was reported and with which outcome.
     */
    private fun impression(id: String, inScreenTime: Double?) = LinearAdData.ViewableImpression(
        id, inScreenTime, null,
        listOf(server.url("/$id/viewable").toString()), listOf(server.url("/$id/not-viewable").toString()), listOf(server.url("/$id/undetermined").toString()),
    )

    @Test
    fun `a played impression is requested as viewable, the pending one as not viewable when the player goes`() {
        val factory = ViewabilityPlugin().apply { networkClient = NetworkClient(server.url("/").toString(), null) }
        factory.createPlugin(playerEvents, object : OverlayEventsProvider {
            override val overlayEventsObservable = Observable.never<com.veltavo.player.common.events.SenderOverlayInfo>()
        })

        // Both the break and the ad span 10_000 to 30_000 ms of playhead.
        val adBreak = AdBreak("break-1", 10_000L, 30_000L, null, { null })
        val ad = LinearAd("ad-1", 10_000L, 30_000L, adBreak, 0) {
            // "late" needs 60_000.0 of on-screen time, which this test never plays, while
            // "default" passes null and falls back to the default time.
            LinearAdData(adId = "ad-1", viewableImpressions = listOf(impression("late", 60_000.0), impression("default", null)))
        }
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(ad, true))
        // 1.5 s into the ad: not yet on screen long enough
        emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(11_500L, 0L, 0L)))
        // 2.5 s into the ad and on (the ad's data loads in the background, so playback goes on until it counts)
        var playhead = 12_500L
        assertTrue(awaitTrue {
            // The playhead advances by 1 ms per poll, so progress keeps arriving until the
            // "default" impression is requested.
            emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(playhead++, 0L, 0L)))
            received.isNotEmpty()
        })
        // The destroy event ends the plugin's run, and the impression still pending ("late") goes
        // to its not-viewable URL.
        emit("getLifecycleEventObservable", LifecycleEvent.OnDestroyEvent(LifecycleEventParam(false, false, false)))
        assertTrue(awaitTrue { received.size >= 2 })
        // The extra wait lets any further request arrive, so the equality below proves exactly
        // these two, in this order.
        Thread.sleep(200)
        assertEquals(listOf("/default/viewable", "/late/not-viewable"), received)
    }
}
