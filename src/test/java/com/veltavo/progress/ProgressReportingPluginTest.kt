/*
 * Drives the progress-reporting plugin end to end with virtual time. The plugin is built on a real
 * event hub, and its reports go to a LunaBackendStandIn. RxJava's computation scheduler is swapped
 * for a TestScheduler so that intervals pass only when a test advances them, while IO and
 * main-thread work run inline. Each test publishes player events in order: content metadata, then
 * state changes, then progress samples. It then compares the reports the backend stored against
 * the expected video ID, position and first-report flag.
 */
package com.veltavo.progress

import android.app.Application
import com.veltavo.luna.LunaSDK
import com.veltavo.player.cast.CastSenderControllerStub
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.events.PlaybackEventHub
import com.veltavo.tve.player.PlaybackProgressReporter
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import lunabackend.LunaBackendStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * The plugin as the app's Koin module builds it (default interval, Luna's use case behind the tve
 * adapter), created through [com.veltavo.player.common.plugin.PlayerPluginFactory.createPlugin] on
 * the player's event hub; the reports land at the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProgressReportingPluginTest {

    /**
     * Virtual clock; time moves only through advanceTimeBy, so the interval logic cannot race the
     * test.
     */
    private val clock = TestScheduler()
    private lateinit var backend: LunaBackendStandIn
    private val hub = PlaybackEventHub(CastSenderControllerStub())

    @Before
    fun setUp() {
        // Handlers must be installed before the plugin is created, so that any scheduler the
        // plugin picks up is already replaced.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Trampoline runs network and main-thread work inline, so each report has reached the
        // backend by the time publish returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        backend = LunaBackendStandIn().start()
        val luna = LunaSDK()
        // The session has to be open before the reporting API is taken from it; blockingAwait
        // makes the test wait for that.
        luna.initialize(LunaSDK.Config.Session(backend.url, "b", "c", "client", "p", "1", "pc", "device")).blockingAwait()
        // createPlugin subscribes the plugin to the hub; its return value is not kept because the
        // plugin works through those subscriptions.
        ProgressReportingPluginFactory(
            progressReportUseCase = PlaybackProgressReporter(
                playbackProgressReportingApi = luna.getPlaybackProgressReportingApi()
            )
        ).createPlugin(hub, hub)
    }

    @After
    fun tearDown() {
        backend.close()
        // Resetting the plugin handlers keeps the replaced schedulers from leaking into other
        // tests in the same JVM.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    private fun play(id: String) = hub.publish(PlayerEvent.ContentMetadataEvent(ContentMetadata(id, "t", "s", "c")))

    /**
     * Pending work due at the current virtual time runs first, so a sample is never handled before
     * timers that are already due.
     */
    private fun progress(positionMs: Long) {
        clock.triggerActions()
        hub.publish(PlaybackProgressEvent(PlayheadData(positionMs, positionMs, 0)))
    }

    /**
     * Each stored report becomes [videoId, positionMs, firstReport]; the video ID is a JSON
     * string, so its quotes are trimmed.
     */
    private fun reports() = backend.progress.map {
        listOf(it["videoId"].toString().trim('"'), it["positionMs"].toString(), it["firstReport"].toString())
    }

    @Test
    fun `while playing the position goes out once an interval, and once more on pause`() {
        play("v1")
        hub.publish(PlayerEvent.PlayerStoppedEvent()) // playing
        progress(5_000)
        progress(6_000) // same interval: not sent
        // Per the expected reports, 60 s of virtual time opens a new interval, so the next sample
        // is sent.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        progress(65_000)
        hub.publish(PlayerEvent.PlayerBufferingEvent()) // paused
        progress(65_500)
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        progress(66_000) // paused: no more samples

        // 5000 is sent as the first report, 6000 falls in the same interval, 65000 opens the next
        // interval, and 65500 is the extra report on pause; 66000 comes while paused and is not
        // sent.
        assertEquals(
            listOf(listOf("v1", "5000", "true"), listOf("v1", "65000", "false"), listOf("v1", "65500", "false")),
            reports(),
        )
        // The user ID comes from the session that the backend opened, not from anything the test
        // publishes.
        assertEquals("userId of the session", "\"user-1\"", backend.progress.first()["userId"].toString())
    }

    @Test
    fun `a refused report does not end reporting, and new content reports anew from its first`() {
        play("unknown")
        hub.publish(PlayerEvent.PlayerStoppedEvent())
        // The backend refuses unknown content, so this report is not stored among
        // backend.progress.
        progress(1_000) // 404 at the backend
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        // A second attempt still goes out after the refusal, so the refusal did not stop the
        // plugin.
        progress(61_000)
        // Idle followed by new metadata starts a new content, so v2's first sample is again
        // flagged as first.
        hub.publish(PlayerEvent.PlayerIdleEvent())
        play("v2")
        hub.publish(PlayerEvent.PlayerStoppedEvent())
        progress(2_000)

        assertEquals(listOf(listOf("v2", "2000", "true")), reports())
        // There are three POSTs (1000 and 61000 refused, 2000 accepted); only the accepted one
        // shows up in reports().
        assertEquals(3, backend.requests.count { it.startsWith("POST /progress") })
    }
}
