package com.veltavo.adtech.sdk.openmeasurement.plugin

import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.SessionMetadata

class CapabilityChecker(
    private val isConnectedTv: Boolean,
    private val siteId: SiteId?
) {
    /**
     * Returns false if [disabledCapabilities] contains [capability].
     * Otherwise returns true only when both the session's opted-out value and its
     * privacy value (limit ad tracking) are false (each counts as true when missing), and consent is given
     * or the device is a connected TV. Without consent settings on the [session],
     * consent depends on [siteId] being BR, CA or PH.
     */
    fun isCapabilityAllowed(
        session: SessionMetadata,
        capability: AdCapability,
        disabledCapabilities: Set<AdCapability>?
    ): Boolean {
        // A capability listed as disabled is refused before any session value is read; a null set
        // disables nothing.
        if (disabledCapabilities?.contains(capability) == true) {
            return false
        }

        val optedOutAllowed = session.userOptOut ?: true
        val privacyAllowed = session.limitAdTracking ?: true
        // When the session has no consent settings, consent defaults to true only for sites BR, CA
        // and PH, and to false when siteId is null.
        val defaultConsent = siteId != null && setOf(SiteId.BR, SiteId.CA, SiteId.PH).contains(siteId)
        val consentAllowed = session.consentSettings?.performance ?: defaultConsent

        return !privacyAllowed && !optedOutAllowed &&
            (consentAllowed || isConnectedTv)
    }
}
