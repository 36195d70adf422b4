/*
 * Builds the PAL component the way the SDK does and checks the nonce it adds to the Sonic playback
 * request and the Bolt ad parameters. sdk() shares a SessionState as session metadata and derives
 * the user-tracking and consent flows from it. It then creates the component with a logger that
 * collects events, and waits until tracking has settled before returning. The tests fetch a stream
 * URL or ad parameters, pull the nonce out of the returned JSON and split it into decoded query
 * fields. Work runs on a Default-dispatcher scope under Robolectric, so every wait also runs the
 * main looper.
 */
package com.veltavo.adtech.googlepal

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.veltavo.adtech.common.models.FormFactor
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.FlaggedItem
import com.veltavo.adtech.core.observability.EventLogger
import com.veltavo.adtech.core.observability.events.Event
import com.veltavo.adtech.core.services.SessionStore
import com.veltavo.adtech.googlepal.core.consentSettingsFlow
import com.veltavo.adtech.googlepal.core.userTrackingFlow
import com.veltavo.adtech.googlepal.observability.NonceGenerationErrorEvent
import com.veltavo.adtech.pir.bolt.PirConfig
import com.veltavo.adtech.pir.sonic.SonicPlaybackRequestConfig
import com.veltavo.adtech.sdk.bolt.BoltModule
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.adtech.sdk.defaultsdk.services.shareStates
import com.veltavo.adtech.sdk.defaultsdk.services.toSingle
import com.veltavo.adtech.sdk.sonic.SonicModule
import com.veltavo.adtech.ssaibeaconing.SsaiBeaconingConfig
import com.veltavo.player.common.models.StreamMode
import io.reactivex.Single
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The PAL nonce, made by the PAL component as DefaultAdTechSdk builds it (PalSdkProvider's
 * factory over the session's consent and user-tracking flows), is added to the Sonic playback
 * request and the Bolt ad parameters; consent decides its storage and PPID.
 */
@RunWith(RobolectricTestRunner::class)
class GooglePalNonceTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * SupervisorJob keeps one failing child from cancelling the others; the scope is cancelled
     * after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Collects every event the PAL component logs; empty means nothing was reported.
     */
    private val logged = CopyOnWriteArrayList<Event>()

    @After
    fun tearDown() = scope.cancel()

    /**
     * Consent given, used by every consenting session below.
     */
    private val consented = SessionState.Session.ConsentManagementMetadata(true, null, true, true, "tcf", "1YNN")
    /**
     * Not age restricted; the restricted user is made by copying this one with ageRestriction
     * true.
     */
    private val adult = SessionState.Session.User(isSubscriber = true, ageRestriction = false, email = null, userId = "u-1")

    private class Sdk(val pal: PalComponent, val sessions: io.reactivex.Observable<com.veltavo.adtech.core.models.SessionMetadata>)

    /** The PAL component and the session observable, wired as DefaultAdTechSdk wires them. */
    private fun sdk(session: SessionState, siteId: SiteId, expectTracking: Boolean): Sdk {
        // Sharing runs in the test's scope, so it lives until tearDown cancels it.
        val sessionFlowState = MutableStateFlow(session).shareStates(scope)
        val tracking = sessionFlowState.userTrackingFlow(
            GooglePalUserTrackingUseCase(Platform.AndroidPlatform(FormFactor.MOBILE_PHONE), siteId), scope
        )
        val pal = PalSdkProvider.instance.create(
            context,
            sessionFlowState.consentSettingsFlow(scope),
            tracking,
            false,
            false,
            SessionStore(context),
            object : EventLogger { override fun log(event: Event) { logged += event } },
            scope,
        )
        // The session is there before playback starts, as in the app.
        await { tracking.value == expectTracking }
        // toSingle turns the shared session state into a one-value source, exposed as an
        // Observable for the modules.
        return Sdk(pal, sessionFlowState.toSingle().toObservable())
    }

    private fun await(done: () -> Boolean) {
        // A 20 s deadline; check throws IllegalStateException once it passes.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // Runs main-looper tasks that Robolectric would otherwise hold back, so work posted
            // there can finish.
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    private fun <T : Any> Single<T>.awaitValue(): T {
        // Subscribes now; the test observer records values and errors as they arrive.
        val observer = test()
        await { observer.valueCount() > 0 || observer.errorCount() > 0 }
        // An error fails here, rather than showing up later as a missing value.
        observer.assertNoErrors()
        return observer.values().single()
    }

    private fun sonicNonce(sdk: Sdk): String {
        val config = SonicPlaybackRequestConfig(
            platform = PlatformType.ANDROID,
            siteId = SiteId.SE,
            productCode = "app-1.2",
            appBundle = "com.example.app",
            device = SonicPlaybackRequestConfig.Device("sv", "Maker", "Phone", "Android", "14", Platform.AndroidPlatform(FormFactor.MOBILE_PHONE)),
            videoPlayer = SonicPlaybackRequestConfig.VideoPlayer(null, "player", "3.0"),
            adSparxSchemaVersion = "schema-2",
            freewheel = SonicPlaybackRequestConfig.FreewheelConfig(gdpr = false, nielsenDarId = "dar-1"),
            ssaiBeaconingConfig = SsaiBeaconingConfig(vodEnabled = true, liveEnabled = false),
            interactiveAdCapabilities = listOf(FlaggedItem.BRIGHTLINE),
        )
        // Only advertiser.palNonce is read from the JSON that fetchStreamUrl returns.
        val body = SonicModule(config, sdk.sessions, SessionStore(context), sdk.pal.getNonceService(), null)
            .fetchStreamUrl("media-1", "playback-1", StreamMode.Vod).awaitValue()
        return Json.parseToJsonElement(body).jsonObject["advertiser"]!!.jsonObject["palNonce"]!!.jsonPrimitive.content
    }

    private fun fields(nonce: String) =
        nonce.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    @Test
    fun `the PAL nonce of a consenting session goes into the Sonic request and the Bolt ad parameters`() {
        val sdk = sdk(SessionState.Session("s-1", limitAdTracking = false, consentManagementMetadata = consented, user = adult), SiteId.SE, true)
        // Set before the nonce is made, so it can appear in it.
        sdk.pal.getNonceService().setPpid("ppid-1")

        val nonce = fields(sonicNonce(sdk))
        assertEquals("ppid-1", nonce["ppid"])
        assertEquals("true", nonce["allowStorage"])
        assertEquals("7", nonce["supportedApiFrameworks"])
        assertTrue(nonce["videoPlayerWidth"]!!.toInt() > 0)
        assertFalse("tvSignals" in nonce)

        val bolt = BoltModule(PirConfig(Platform.AndroidPlatform(FormFactor.MOBILE_PHONE), false, "dar-1", null, null), sdk.sessions, sdk.pal.getNonceService())
        // The Bolt nonce is a JSON string field and is split the same way.
        val boltNonce = fields(Json.parseToJsonElement(bolt.adParameters().awaitValue()).jsonObject["googlePALNonce"]!!.jsonPrimitive.content)
        // Same PAL session, same user: only the nonce's own request is new.
        assertEquals(nonce["sessionId"], boltNonce["sessionId"])
        assertEquals("ppid-1", boltNonce["ppid"])
        // No nonce errors were logged for either request.
        assertTrue(logged.isEmpty())
    }

    @Test
    fun `without consent the nonce is still made, with no storage, and the PPID only where the site allows tracking by default`() {
        // No consent on SE: tracking is not allowed, so the PPID is left out.
        val se = sdk(SessionState.Session("s-2", limitAdTracking = false, user = adult), SiteId.SE, false)
        // Set on se's nonce service. ca below never calls setPpid, yet its nonce carries ppid-2.
        se.pal.getNonceService().setPpid("ppid-2")
        val seNonce = fields(sonicNonce(se))
        assertEquals("false", seNonce["allowStorage"])
        assertFalse("ppid" in seNonce)

        // No consent on CA: tracking is allowed by default, storage still is not.
        val ca = sdk(SessionState.Session("s-3", limitAdTracking = false, user = adult), SiteId.CA, true)
        val caNonce = fields(sonicNonce(ca))
        assertEquals("false", caNonce["allowStorage"])
        assertEquals("ppid-2", caNonce["ppid"])

        // Consent given but the app limits ad tracking (or the user is age restricted): no PPID, no storage.
        val limited = sdk(SessionState.Session("s-4", limitAdTracking = true, consentManagementMetadata = consented, user = adult), SiteId.SE, false)
        val limitedNonce = fields(sonicNonce(limited))
        assertEquals("false", limitedNonce["allowStorage"])
        assertFalse("ppid" in limitedNonce)
        // Consent given and site SE, but the user is age restricted, so tracking is false and
        // there is no ppid.
        val restricted = sdk(SessionState.Session("s-5", limitAdTracking = false, consentManagementMetadata = consented, user = adult.copy(ageRestriction = true)), SiteId.SE, false)
        assertFalse("ppid" in fields(sonicNonce(restricted)))
    }

    @Test
    fun `before any session there is no consent to load PAL with, so the nonce request times out empty and is reported`() {
        val sdk = sdk(SessionState.Uninitialized, SiteId.SE, false)
        // Subscribes to the nonce before any session exists; waiting for termination covers the
        // timeout.
        val observer = sdk.pal.getNonceService().observePalNonce().test()
        await { observer.isTerminated }
        // Completes empty rather than with an error, so the failure shows only as the logged
        // event.
        observer.assertNoValues().assertNoErrors()
        val event = logged.single() as NonceGenerationErrorEvent
        assertEquals("noncemanager.nonce-generation-error", event.errorCategory())
        // Reported, but not marked as a failure.
        assertFalse(event.isFailure())
    }
}
