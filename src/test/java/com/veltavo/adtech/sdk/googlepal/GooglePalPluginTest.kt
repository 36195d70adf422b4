/*
 * Builds the PAL component as the SDK would: a session StateFlow shared through shareStates, a
 * tracking flow derived from it, and PalSdkProvider's create with consent settings and a
 * SessionStore. The test then waits for tracking to turn on and for the first nonce, and finds the
 * NonceManager issued for that nonce. Finally it checks the ordered signals the plugin sends that
 * manager as playbacks start and end. Player events go through a reflection proxy whose Observable
 * methods each return a PublishSubject kept under the method's name.
 */
package com.veltavo.adtech.sdk.googlepal

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.ads.interactivemedia.pal.NonceManager
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.services.SessionStore
import com.veltavo.adtech.googlepal.GooglePalUserTrackingUseCase
import com.veltavo.adtech.googlepal.PalSdkProvider
import com.veltavo.adtech.googlepal.core.consentSettingsFlow
import com.veltavo.adtech.googlepal.core.userTrackingFlow
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.adtech.sdk.defaultsdk.services.shareStates
import com.veltavo.player.common.di.PlayerKoin
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.models.ContentMetadata
import com.veltavo.player.common.models.MediaRepresentationType
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.PlaybackSessionConfig
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The PAL media event measurement plugin (GooglePalPluginFactory over the PAL component's
 * measurement service, as DefaultAdTechSdk lists it among its plugins) sends each playback's start
 * and end to the manager of the nonce the playback request carried, unless the stream's session
 * config switches PAL off.
 */
@RunWith(RobolectricTestRunner::class)
class GooglePalPluginTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A SupervisorJob keeps one failing child from cancelling the other flows; tearDown cancels
     * the whole scope so no flow outlives the test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val subjects = ConcurrentHashMap<String, PublishSubject<Any>>()
    /**
     * Methods returning Observable get one shared subject per method name, and all other methods
     * answer null.
     */
    private val playerEvents = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerEventObservables::class.java)) { _, method, _ ->
        if (method.returnType == Observable::class.java) subjects.getOrPut(method.name) { PublishSubject.create() } else null
    } as PlayerEventObservables
    /**
     * Subscribed to by the plugin but never fed in this test.
     */
    private val overlayEvents = object : OverlayEventsProvider {
        override val overlayEventsObservable = PublishSubject.create<com.veltavo.player.common.events.SenderOverlayInfo>()
    }

    @After
    fun tearDown() = scope.cancel()

    /**
     * Polls for up to 5 s, idling the Robolectric main looper each round so that work posted to
     * the main thread runs; check throws "timed out" once the deadline has passed.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun playback(event: Any) {
        val subject = subjects.getOrPut("getPlaybackStateEventsObservable") { PublishSubject.create() }
        // A PublishSubject drops events sent with no observer, so each event waits until the
        // plugin has subscribed.
        await { subject.hasObservers() }
        subject.onNext(event)
        // The plugin follows each content on its own scheduler: let it take the event in before
        // the next one (as PlayerStreamsTest feeds the player's events).
        Thread.sleep(150)
    }

    /**
     * Sends the metadata, then the resolved playable, then the stream info, in that order.
     */
    private fun play(id: String, stream: StreamInfo) {
        playback(PlayerEvent.ContentMetadataEvent(ContentMetadata(id, "Title", "Subtitle", "collection")))
        playback(PlayerEvent.PlaybackInfoResolutionEndEvent(Playable(id, listOf(stream))))
        playback(PlayerEvent.StreamInfoEvent(stream))
    }

    @Test
    fun `each playback with PAL on reports its start and end to the nonce's manager`() {
        // Stops any PlayerKoin container left running, so this test starts without one.
        if (!PlayerKoin.isStopped()) PlayerKoin.stopKoin()
        // Not limiting ad tracking and with consent flags set; the tracking flow built from this
        // session is awaited until it reports true.
        val session = SessionState.Session(
            "s-1", limitAdTracking = false,
            consentManagementMetadata = SessionState.Session.ConsentManagementMetadata(true, null, true, true, null, null),
            user = SessionState.Session.User(true, false, null, null),
        )
        val sessionFlowState = MutableStateFlow<SessionState>(session).shareStates(scope)
        val tracking = sessionFlowState.userTrackingFlow(GooglePalUserTrackingUseCase(Platform.AndroidPlatform(FormFactor.TABLET), SiteId.SE), scope)
        val pal = PalSdkProvider.instance.create(
            context, sessionFlowState.consentSettingsFlow(scope), tracking, false, false, SessionStore(context), null, scope,
        )
        // The nonce is requested only after tracking has turned on.
        await { tracking.value == true }
        // The playback request's nonce
        val nonceObserver = pal.getNonceService().observePalNonce().test()
        // Exactly one nonce must have been emitted before the matching manager is looked up.
        await { nonceObserver.valueCount() == 1 }
        // single throws if no issued manager, or more than one, holds this nonce.
        val manager = NonceManager.issued.single { it.nonce == nonceObserver.values().single().googleNonce }

        // Uses the measurement service of the same PAL instance, so signals should reach the
        // manager found above.
        GooglePalPluginFactory(pal.measurementService).createPlugin(playerEvents, overlayEvents)
        val stream = StreamInfo("http://127.0.0.1/a.mpd", StreamMode.Vod, MediaRepresentationType.DASH)
        play("A", stream)
        // Compares the whole list, so a duplicated start would keep the wait from finishing.
        await { manager.signals == listOf("playbackStart") }
        playback(PlayerEvent.PlayerCompletedEvent())
        await { manager.signals == listOf("playbackStart", "playbackEnd") }

        // A stream whose session config switches PAL off reports nothing, start or end.
        val palOff = stream.copy(playbackSessionConfig = PlaybackSessionConfig(listOf(PlaybackSessionConfig.Feature("google_pal", false))))
        // B is played and completed with PAL switched off by its session config.
        play("B", palOff)
        playback(PlayerEvent.PlayerCompletedEvent())
        // C (PAL on) starts after B ended: B sent nothing in between.
        play("C", stream)
        // Waits on the count alone; the full comparison then shows that B added neither a start
        // nor an end before C's start.
        await { manager.signals.size == 3 }
        assertEquals(listOf("playbackStart", "playbackEnd", "playbackStart"), manager.signals)
    }
}
