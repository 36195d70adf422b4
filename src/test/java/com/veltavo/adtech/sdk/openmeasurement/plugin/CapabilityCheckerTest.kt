/*
 * Calls isCapabilityAllowed for IAB_OM on checkers built from a connected-TV flag and a site,
 * varying only the session metadata and the set of disabled capabilities.
 */
package com.veltavo.adtech.sdk.openmeasurement.plugin

import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Open Measurement runs only for a session that says it is neither opted out nor limiting ad
 * tracking, with consent (or, without consent settings, on the sites that measure by default, or
 * on a connected TV), and never for a stream that disables it.
 */
class CapabilityCheckerTest {

    private fun consent(performance: Boolean) = ConsentSettings(performance, null, true, true, null, null)

    /**
     * Passes null as the disabled set unless a case supplies one.
     */
    private fun allowed(checker: CapabilityChecker, session: SessionMetadata, disabled: Set<AdCapability>? = null) =
        checker.isCapabilityAllowed(session, AdCapability.IAB_OM, disabled)

    @Test
    fun `the session's flags, consent, site and device decide`() {
        val phoneSe = CapabilityChecker(isConnectedTv = false, siteId = SiteId.SE)
        val clear = SessionMetadata(userOptOut = false, limitAdTracking = false)

        assertEquals(true, allowed(phoneSe, clear.copy(consentSettings = consent(true))))
        // Same session as the allowed case above, so the disabled set alone turns measurement off.
        assertEquals(false, allowed(phoneSe, clear.copy(consentSettings = consent(true)), setOf(AdCapability.IAB_OM)))
        // a missing flag counts as set
        assertEquals(false, allowed(phoneSe, SessionMetadata(limitAdTracking = false, consentSettings = consent(true))))
        assertEquals(false, allowed(phoneSe, clear.copy(consentSettings = consent(false))))
        // without consent settings: the default-consent sites only, or a connected TV
        assertEquals(false, allowed(phoneSe, clear))
        assertEquals(true, allowed(CapabilityChecker(false, SiteId.BR), clear))
        // A connected TV is allowed even with consent(false).
        assertEquals(true, allowed(CapabilityChecker(true, SiteId.SE), clear.copy(consentSettings = consent(false))))
    }
}
