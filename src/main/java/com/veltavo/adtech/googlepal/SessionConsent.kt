package com.veltavo.adtech.googlepal

import com.veltavo.adtech.core.models.SessionMetadata

/**
 * A session is restricted when its user is age restricted; a missing user counts as restricted.
 */
internal fun SessionMetadata.isSessionRestricted(): Boolean = user?.ageRestriction ?: true

/**
 * Returns null when there are no consent settings. Otherwise both the targeting (personalised
 * ads) and the share-data (tracking) consent must be given.
 */
internal fun SessionMetadata.getTrackingConsent(): Boolean? =
    consentSettings?.let {
        it.targeting && it.shareData
    }
