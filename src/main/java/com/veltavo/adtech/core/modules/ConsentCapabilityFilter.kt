/*
 * Decides whether a session may be tracked for one ad capability. A capability in the disabled set
 * is refused at once. Consent is required only when consent management is on, and the session must
 * also be trackable.
 */
package com.veltavo.adtech.core.modules

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.isSessionTrackable

internal abstract class ConsentCapabilityFilter(
    val capability: AdCapability,
    private val consentManagementEnabled: Boolean,
    val getTrackingConsent: ((ConsentSettings) -> Boolean),
) : ShouldTrackStream {
    override fun invoke(session: SessionMetadata, disabledCapabilities: Set<AdCapability>?): Boolean {
        // A disabled capability is rejected before consent is looked at
        if (disabledCapabilities != null && disabledCapabilities.contains(capability)) {
            return false
        }

        val hasConsent = if (!consentManagementEnabled) {
            true
        } else {
            // With consent management on, missing consent settings count as no consent, so
            // getTrackingConsent is not called and the result is false.
            session.consentSettings?.let {
                getTrackingConsent.invoke(it)
            } ?: false
        }

        val isSessionTrackable = session.isSessionTrackable

        return hasConsent && isSessionTrackable
    }
}
