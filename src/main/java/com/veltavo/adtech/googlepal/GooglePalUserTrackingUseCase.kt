package com.veltavo.adtech.googlepal

import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.common.models.SiteId
import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.SessionMetadata

class GooglePalUserTrackingUseCase(
    val platform: Platform,
    val siteId: SiteId,
) {
    /**
     * Capability is never allowed when it is present in [disabledCapabilities].
     * Otherwise the final outcome is the logical AND between:
     * 1. [SessionMetadata.limitAdTracking] flag is explicitly false
     * 2. [SessionMetadata.user] is present and not age restricted
     * 3. [SessionMetadata.consentSettings] allows tracking (falling back to the site default when absent),
     *    or the platform ignores the tracking consent
     */
    fun isCapabilityAllowed(
        session: SessionMetadata,
        capability: AdCapability? = null,
        disabledCapabilities: Set<AdCapability>? = null,
    ): Boolean {
        // Disabled capabilities take precedence over every other check. A null capability never
        // matches a non-null set.
        if (disabledCapabilities?.contains(capability) == true) return false
        // A missing flag counts as true, which makes the result false.
        val limitAdTracking = session.limitAdTracking ?: true
        val sessionRestricted = session.isSessionRestricted()
        // When the session has no consent settings, BR, CA and PH default to allowed and every
        // other site defaults to denied.
        val consentAllowed =
            session.getTrackingConsent() ?: setOf(SiteId.BR, SiteId.CA, SiteId.PH).contains(siteId)

        // For example, an unrestricted session with limitAdTracking false and no consent on site
        // CA gives true.
        val matches =
            !sessionRestricted && !limitAdTracking && (consentAllowed || platform.ignoresTrackingConsent)
        return matches
    }
}
