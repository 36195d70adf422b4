/*
 * Builds OpenMeasurementPluginFactory against a local MockWebServer that records every path. The
 * server answers each request with a body naming that path, so the assertions can tell which
 * script a session loaded. startPlugin must run first: it clears AdSession.sessions, creates the
 * plugin and waits until the OM script URL has been fetched. Player events go through a reflection
 * proxy whose Observable methods hand out one PublishSubject per method name. Session metadata
 * arrives through a BehaviorSubject, so consent can change between items. Each finished session's
 * recorded calls are then compared in full, in order.
 */
package com.veltavo.adtech.sdk.openmeasurement

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.iab.omid.library.discovery2.adsession.AdSession
import com.ralranex.adtech.ad.ui.event.AdContainerEvent
import com.ralranex.adtech.ad.ui.event.ObstructionEvent
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.common.network.ApiConfig
import com.veltavo.adtech.common.network.NetworkModule
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.sdk.openmeasurement.plugin.CapabilityChecker
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SenderOverlayInfo
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import com.veltavo.player.common.models.timeline.AdBreak
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.common.models.timeline.LinearAd
import com.veltavo.player.common.models.timeline.Timeline
import com.veltavo.player.common.models.timeline.vastdata.AdBreakData
import com.veltavo.player.common.models.timeline.vastdata.LinearAdData
import com.veltavo.player.common.models.timeline.vastdata.TimelineData
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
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
import org.robolectric.Shadows.shadowOf

/**
 * The Open Measurement job through the factory DefaultAdTechSdk builds and the plugin it gives the
 * player: a played item whose session refuses consent sends nothing; once consent is given, the
 * next item's linear ad starts an OM ad session with the ad's verification resource (its script
 * loaded from its URL on the local server), with the player view and its visible controls as
 * friendly obstructions, and its quartiles and completion reach the OM SDK stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class OpenMeasurementPluginTest {
    /**
     * Filled on the server's thread and read while the test polls, hence the copy-on-write list.
     */
    private val received = CopyOnWriteArrayList<String>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request.path!!
                return MockResponse().setBody("/* ${request.path} */")
            }
        }
        start()
    }

    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Methods returning Observable share one subject per method name; all others answer null.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables
    /**
     * Fed only through playAdItem's onResolved callback, to hand the plugin the player view and
     * its obstructions.
     */
    private val overlayInfo = PublishSubject.create<SenderOverlayInfo>()
    private val overlayEvents = object : OverlayEventsProvider {
        override val overlayEventsObservable: Observable<SenderOverlayInfo> = overlayInfo
    }

    /**
     * Unlike the other plugin tests, emit does not pause, so events arrive back to back; the
     * idleUntil polls give the plugin time to catch up.
     */
    private fun emit(stream: String, event: Any) = subjects.getOrPut(stream) { PublishSubject.create() }.onNext(event)

    /**
     * Up to 1000 rounds, each idling the main looper, checking and sleeping 10 ms, so at least
     * about 10 s; returns the last check so assertTrue reports the failure.
     */
    private fun idleUntil(done: () -> Boolean): Boolean {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    @After
    fun stop() {
        // The plugin receives the destroy lifecycle event before the server shuts down.
        emit("getLifecycleEventObservable", com.veltavo.player.common.events.LifecycleEvent.OnDestroyEvent(com.veltavo.player.common.events.LifecycleEventParam(false, false, false)))
        server.shutdown()
    }

    /**
     * Only the first flag varies; with the checker used here, consent(false) blocks measurement
     * and consent(true) allows it.
     */
    private fun consent(performance: Boolean) = ConsentSettings(performance, null, true, true, null, null)

    /** Plays an item whose one linear ad (30 s, in a preroll break) carries one verification. */
    private fun playAdItem(item: String, onResolved: () -> Unit = {}) {
        val timeline = Timeline("d-$item", 0L, 600_000L, getData = { TimelineData.empty }, createChildren = {})
        // The break spans 0 to 30 000 ms, the same span as its one ad.
        val adBreak = AdBreak("break-$item", 0L, 30_000L, timeline, {
            AdBreakData("break-$item", AdBreakData.AdBreakType.PREROLL, "preroll", AdBreakData.BeaconEvents(emptyList(), emptyList()))
        })
        // One script URL per item, so received shows whether an item's verification was fetched.
        val verification = LinearAdData.Verification("vendor-$item", server.url("/verify-$item.js").toString(), "params-$item")
        val ad = LinearAd("ad-$item", 0L, 30_000L, adBreak, 0) { LinearAdData(adId = "ad-$item", verifications = listOf(verification)) }
        val stream = StreamInfo("http://127.0.0.1/$item.mpd", StreamMode.Vod, MediaRepresentationType.DASH)
        // Starts the item; onResolved runs before the ad range begins, so overlay info is in place
        // before any session opens.
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlaybackInfoResolutionEndEvent(Playable(item, listOf(stream))))
        onResolved()
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(ad, true))
        // In a 30 s ad the quartiles fall at 7.5, 15 and 22.5 s; the playheads 8, 16 and 23 s each
        // pass one, and 29 s nears the end, matching firstQuartile, midpoint, thirdQuartile and
        // complete.
        listOf(1_000L, 8_000L, 16_000L, 23_000L, 29_000L).forEach {
            emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(it, 0L, 0L)))
        }
        // The chapter starts at 30 000 ms, where the ad ends, so the ad range is left and its
        // session is finished.
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(Chapter("chapter-$item", 30_000L, 570_000L, timeline), true))
    }

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** The plugin as the player gets it from the factory, once the OM SDK script has been fetched. */
    private fun startPlugin(sessions: BehaviorSubject<SessionMetadata>) {
        // The session list is static and kept across tests; clearing it makes single() and the
        // size checks see only this test's sessions.
        AdSession.sessions.clear()
        val factory = OpenMeasurementPluginFactory(
            context,
            NetworkModule(object : ApiConfig {
                override val baseUrl = server.url("/").toString()
                override val userAgent: String? = null
            }),
            false,
            sessions,
            CapabilityChecker(isConnectedTv = false, siteId = SiteId.SE),
            scriptUrl = server.url("/omsdk-v1.js").toString(),
        )
        factory.createPlugin(playerEvents, overlayEvents)
        // the OM SDK is activated on the main thread and its service script fetched from the set URL
        assertTrue(idleUntil { "/omsdk-v1.js" in received })
        // A further 500 ms spent idling the main looper; the result of idleUntil is ignored, so it
        // acts as a pause that still runs main-thread work.
        val start = System.currentTimeMillis()
        idleUntil { System.currentTimeMillis() - start > 500 }
    }

    @Test
    fun `an ad of an item played with consent is measured in an OM session, without consent nothing is sent`() {
        // Item 1 is played with consent refused.
        val sessions = BehaviorSubject.createDefault(SessionMetadata(userOptOut = false, limitAdTracking = false, consentSettings = consent(false)))
        startPlugin(sessions)
        playAdItem("1")

        // Emits a copy of the current metadata with consent given; the BehaviorSubject passes it
        // to its subscribers.
        sessions.onNext(sessions.value!!.copy(consentSettings = consent(true)))
        // the player view, with its controls over the ad, reaches the plugin through the overlay events
        val playerView = FrameLayout(context)
        // Id 42 matches the VIDEO_CONTROLS obstruction; obstruction 7 has no view in playerView,
        // and only one addFriendlyObstruction is expected.
        playerView.addView(View(context).apply { id = 42 })
        playAdItem("2") {
            // An anonymous subclass of AdContainerEvent, holding the view weakly through frameRef.
            overlayInfo.onNext(object : AdContainerEvent() {}.apply {
                frameRef = WeakReference(playerView)
                listeners = listOf(ObstructionEvent(42, ObstructionEvent.ObstructionType.VIDEO_CONTROLS), ObstructionEvent(7, ObstructionEvent.ObstructionType.CLOSE_AD))
            })
        }

        assertTrue("the ad session ends: ${AdSession.sessions.map { it.calls }}", idleUntil { AdSession.sessions.any { it.isFinished } })
        // single also shows that item 1 opened no session.
        val session = AdSession.sessions.single()
        assertEquals(
            listOf(
                "registerAdView", "addFriendlyObstruction VIDEO_CONTROLS", "start", "loaded PREROLL autoPlay=true",
                "start duration=30.0 volume=1.0", "impressionOccurred", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                "removeAllFriendlyObstructions", "finish",
            ),
            session.calls,
        )
        assertEquals(playerView, session.adView?.get())
        assertEquals("/* /omsdk-v1.js */", session.context.omidJsScriptContent)
        assertEquals(listOf("vendor-2 params-2"), session.context.verificationScriptResources.map { "${it.vendorKey} ${it.verificationParameters}" })
        // Each loaded script is recorded with its status; 200 means the verification script
        // arrived from the local server.
        assertTrue(idleUntil { session.loadedScripts == listOf("${server.url("/verify-2.js")} 200") })
        // Item 1's verification script was never requested.
        assertTrue("nothing of the item without consent: $received", received.none { it.startsWith("/verify-1") })
    }

    @Test
    fun `player states in an ad reach the session, a stop ends it as skipped, a bad verification is dropped`() {
        startPlugin(BehaviorSubject.createDefault(SessionMetadata(userOptOut = false, limitAdTracking = false, consentSettings = consent(true))))
        val timeline = Timeline("d-3", 0L, 600_000L, getData = { TimelineData.empty }, createChildren = {})
        // A midroll at 60 000 ms lasting 15 000 ms, so its quartiles never come into play here.
        val adBreak = AdBreak("break-3", 60_000L, 15_000L, timeline, {
            AdBreakData("break-3", AdBreakData.AdBreakType.MIDROLL, "midroll", AdBreakData.BeaconEvents(emptyList(), emptyList()))
        })
        // The unparsable URL comes first; only vendor-3 is expected in the session's resources.
        val verifications = listOf(
            LinearAdData.Verification("vendor-bad", "not a url", "params"),
            LinearAdData.Verification("vendor-3", server.url("/verify-3.js").toString(), "params-3"),
        )
        val ad = LinearAd("ad-3", 60_000L, 15_000L, adBreak, 0) { LinearAdData(adId = "ad-3", verifications = verifications) }
        val stream = StreamInfo("http://127.0.0.1/3.mpd", StreamMode.Vod, MediaRepresentationType.DASH)
        emit("getPlaybackStateEventsObservable", PlayerEvent.PlaybackInfoResolutionEndEvent(Playable("3", listOf(stream))))
        emit("getActiveRangeChangeObservable", ActiveRangeChangeEvent(ad, true))
        // 61 000 ms is 1 s into the break.
        emit("getPlaybackProgressObservable", PlaybackProgressEvent(PlayheadData(61_000L, 0L, 0L)))
        // State events are sent only once the impression has been recorded.
        assertTrue(idleUntil { AdSession.sessions.singleOrNull()?.calls?.contains("impressionOccurred") == true })

        // paused, playing, buffering, buffered, then stopped (the player's PlayerResumedEvent)
        listOf(PlayerEvent.PlayerPausedEvent(), PlayerEvent.PlayerStoppedEvent(), PlayerEvent.PlayerBufferingEvent(), PlayerEvent.PlayerIdleEvent(), PlayerEvent.PlayerResumedEvent())
            .forEach { emit("getPlaybackStateEventsObservable", it) }

        val session = AdSession.sessions.single()
        // The final stopped state finishes the session as skipped, with no complete before it.
        assertTrue("the ad session ends: ${session.calls}", idleUntil { session.isFinished })
        assertEquals(
            listOf(
                "start", "loaded MIDROLL autoPlay=true", "start duration=15.0 volume=1.0", "impressionOccurred",
                "pause", "resume", "bufferStart", "bufferFinish", "skipped", "removeAllFriendlyObstructions", "finish",
            ),
            session.calls,
        )
        assertEquals(listOf("vendor-3"), session.context.verificationScriptResources.map { it.vendorKey })
    }

    @Test
    fun `each item played is measured once, in its own OM session`() {
        startPlugin(BehaviorSubject.createDefault(SessionMetadata(userOptOut = false, limitAdTracking = false, consentSettings = consent(true))))
        playAdItem("4")
        // The first session must be finished before item 5 starts.
        assertTrue("the first ad session ends: ${AdSession.sessions.map { it.calls }}", idleUntil { AdSession.sessions.singleOrNull()?.isFinished == true })

        playAdItem("5")
        // Waits for at least two finished sessions; the 500 ms pause and the exact count of 2 then
        // show that no third session appeared late.
        assertTrue("the second ad session ends: ${AdSession.sessions.map { it.calls }}", idleUntil { AdSession.sessions.size >= 2 && AdSession.sessions.all { it.isFinished } })
        val start = System.currentTimeMillis()
        idleUntil { System.currentTimeMillis() - start > 500 }
        assertEquals(2, AdSession.sessions.size)
        assertEquals(
            listOf(
                "start", "loaded PREROLL autoPlay=true", "start duration=30.0 volume=1.0", "impressionOccurred",
                "firstQuartile", "midpoint", "thirdQuartile", "complete", "removeAllFriendlyObstructions", "finish",
            ),
            AdSession.sessions.last().calls,
        )
    }
}
