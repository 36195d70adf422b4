package com.veltavo.adtech.googlepal

import com.veltavo.adtech.core.models.SessionMetadata

/**
 * A missing restriction counts as restricted.
 */
internal fun SessionMetadata.isSessionRestricted(): Boolean = restriction?.isRestricted ?: true

/**
 * Returns null when there are no consent settings. Otherwise both flags must be true.
 */
internal fun SessionMetadata.getTrackingConsent(): Boolean? =
    consentSettings?.let {
        it.isPersonalizedAdsAllowed && it.isTrackingAllowed
    }
