/*
 * Tests ConsentCapabilityFilter, which decides from a session's metadata and a stream's disabled
 * capabilities whether a module may run. Sessions are built as the SDK builds them: a SessionState
 * goes through shareStates, and the first non-null SessionMetadata is taken. TargetingFilter
 * checks AdCapability.KANTAR and reads targeting consent through a lambda that also counts its
 * calls. That count shows whether the filter got as far as asking for consent.
 */
package com.veltavo.adtech.core.modules

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.adtech.sdk.defaultsdk.createConsentMetadata
import com.veltavo.adtech.sdk.defaultsdk.services.shareStates
import com.veltavo.adtech.sdk.playerservices.disabledAdtechCapabilities
import com.veltavo.player.common.models.PlaybackSessionConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A module runs only with the consent it needs: the integrator's SessionState goes through the
 * SDK's session mapping, the stream's session config gives the disabled capabilities.
 */
class ConsentCapabilityFilterTest {

    /**
     * Starts at 0 in every test, since JUnit makes a new instance for each test method.
     */
    private var consentAsked = 0

    /**
     * Inner, so the consent lambda can increment the test instance's consentAsked. The flag says
     * whether consent management is enabled.
     */
    private inner class TargetingFilter(consentManagementEnabled: Boolean) : ConsentCapabilityFilter(
        AdCapability.KANTAR,
        consentManagementEnabled,
        { consentAsked++; it.targeting },
    )

    private fun metadataOf(session: SessionState): SessionMetadata = runBlocking {
        val scope = CoroutineScope(Dispatchers.Unconfined)
        try {
            // Suspends until the mapping yields a non-null SessionMetadata; a state that maps only
            // to null would never return here.
            MutableStateFlow(session).shareStates(scope).filterNotNull().first()
        } finally {
            // Cancelled in finally, so the sharing coroutine stops even if the wait throws.
            scope.cancel()
        }
    }

    /**
     * A null targeting leaves the session without consent metadata. A non-null one builds it, with
     * the other consent values fixed.
     */
    private fun session(targeting: Boolean?, optOut: Boolean? = null) = metadataOf(
        SessionState.Session(
            sessionId = "s-1",
            consentManagementMetadata = targeting?.let { createConsentMetadata(it, true, "tcf", "1YNN") },
            userOptOut = optOut,
        )
    )

    /**
     * Only features switched off become disabled capabilities: the result holds KANTAR but not the
     * enabled second feature.
     */
    private val streamDisablingKantar = PlaybackSessionConfig(
        listOf(PlaybackSessionConfig.Feature("kantar", false), PlaybackSessionConfig.Feature("gemius", true))
    ).disabledAdtechCapabilities()

    @Test
    fun sessionMappingCarriesConsentAndUninitializedMapsToNoSession() {
        val metadata = session(targeting = true)
        assertEquals(ConsentSettings(true, null, true, true, "tcf", "1YNN"), metadata.consentSettings)
        assertEquals("s-1", metadata.sessionId)
        val uninitialized = runBlocking {
            val scope = CoroutineScope(Dispatchers.Unconfined)
            // value is read at once, without waiting for a non-null state.
            MutableStateFlow<SessionState>(SessionState.Uninitialized).shareStates(scope).value.also { scope.cancel() }
        }
        assertNull(uninitialized)
    }

    @Test
    fun consentedTrackableSessionIsTracked() {
        assertEquals(setOf(AdCapability.KANTAR), streamDisablingKantar)
        // An empty set and null both mean the stream disables no capability.
        assertTrue(TargetingFilter(true)(session(targeting = true), emptySet()))
        assertTrue(TargetingFilter(true)(session(targeting = true), null))
    }

    @Test
    fun capabilityDisabledByStreamIsRefusedBeforeConsentIsAsked() {
        assertFalse(TargetingFilter(true)(session(targeting = true), streamDisablingKantar))
        // Zero calls: the disabled capability refuses the module before the consent lambda runs.
        assertEquals(0, consentAsked)
    }

    @Test
    fun consentRulesWithAndWithoutConsentManagement() {
        assertFalse(TargetingFilter(true)(session(targeting = false), emptySet()))
        // Consent management on but no consent in the session: refused.
        assertFalse(TargetingFilter(true)(session(targeting = null), emptySet()))
        // Consent management off: consent counts as given, even without settings.
        assertTrue(TargetingFilter(false)(session(targeting = null), emptySet()))
    }

    @Test
    fun optedOutUserIsNotTracked() {
        // Opt-out refuses whether consent management is on or off, and even when consent is given.
        assertFalse(TargetingFilter(true)(session(targeting = true, optOut = true), emptySet()))
        assertFalse(TargetingFilter(false)(session(targeting = null, optOut = true), emptySet()))
    }
}
