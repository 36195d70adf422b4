/*
 * Drives a whole app session against the test backend and checks that the ad state store's Session
 * gathers the advertising id, login state, consent choices and analytics session id as each source
 * reports them. The test subscribes to the discovery tracker, starts the session and waits for the
 * first settled state. It then feeds the three sources in turn and waits again before asserting.
 * Every read goes through the global Koin context that the test application starts.
 */
package com.veltavo.tve.adtech

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lansano.otpublishers.headless.Public.OTConsentInteractionType
import com.lansano.otpublishers.headless.Public.createdConsentSdks
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.android.events.payloads.Consent
import com.veltavo.android.events.payloads.ConsentsPayload
import com.veltavo.luna.LunaSDK
import com.veltavo.tve.BackendRule
import com.veltavo.tve.adtech.state.AdStateStore
import com.veltavo.tve.data.model.events.DiscoveryEventTracker
import com.veltavo.tve.ui.components.utils.AdvertisingIdUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdStateStoreJobTest {

    @get:Rule
    val backend = BackendRule()

    private val koin get() = GlobalContext.get()

    /**
     * Yields null while the store holds any state other than a Session, so the wait conditions
     * below stay false until a session exists.
     */
    private fun session(): SessionState.Session? = koin.get<AdStateStore>().state.value as? SessionState.Session

    @Test
    fun theAdStateTakesTheAdvertisingIdLoginAndConsentChoicesAsThePublishersFeedThem() {
        val tracked = mutableListOf<Any>()
        // Subscribed before the session starts, so consent events sent during start-up are
        // recorded as well; the last assertion reads only the final one.
        koin.get<DiscoveryEventTracker>().events.subscribe { tracked += it }
        // The session start loads the config: the app starts its publishers and the consent SDK.
        backend.startSession()
        BackendRule.idleUntil {
            session()?.isLoggedIn == false && session()?.consentManagementMetadata != null && session()?.user != null
        }
        val start = session()!!
        assertFalse(start.consentManagementMetadata!!.targeting)
        assertFalse(start.consentManagementMetadata!!.performance)
        // Before the advertising id lookup and the login, the user carries false flags and null
        // values.
        assertEquals(SessionState.Session.User(false, false, null, null), start.user)

        // The ad state must end up carrying this same id, which the second wait checks.
        val analyticsSessionId = koin.get<DiscoveryEventTracker>().observeSessionIdUpdate().blockingFirst()
        // Google Play answers the advertising id lookup.
        koin.get<AdvertisingIdUtils>().resultSubject.onNext(AdvertisingIdClient.Info("ad-id-42", false))
        // The user signs in through the backend's web flow.
        val auth = koin.get<LunaSDK>().getAuthFeature()
        auth.pendingCode = "code-1"
        // The code is set before the thread starts; the login runs alongside the consent steps,
        // and its token request is asserted at the end.
        Thread { auth.completeWebLogin() }.start()
        // In the consent SDK's preference centre the user allows advertising, refuses measurement.
        val consentSdk = createdConsentSdks().last()
        consentSdk.updatePurposeConsent("C0004", true)
        consentSdk.updatePurposeConsent("C0002", false)
        consentSdk.saveConsent(OTConsentInteractionType.PC_CONFIRM)

        BackendRule.idleUntil {
            session()?.advertisingId == "ad-id-42" && session()?.isLoggedIn == true &&
                session()?.consentManagementMetadata?.targeting == true &&
                session()?.limitAdTracking != null && session()?.userOptOut != null &&
                session()?.sessionId == analyticsSessionId
        }
        val state = session()!!
        assertEquals(false, state.limitAdTracking)
        assertEquals(false, state.userOptOut)
        with(state.consentManagementMetadata!!) {
            assertTrue(shareData)
            assertFalse(performance)
        }
        assertTrue(backend.backend.requests.any { it.startsWith("GET /auth/token") })
        assertEquals(
            ConsentsPayload(ConsentsPayload.ActionType.SET, listOf(Consent("performance", false), Consent("advertising", true))),
            tracked.last()
        )
    }
}
