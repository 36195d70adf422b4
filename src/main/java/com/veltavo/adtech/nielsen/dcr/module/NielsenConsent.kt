package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.core.models.ConsentSettings
import com.veltavo.adtech.core.models.SessionMetadata

/**
 * Returns an empty ID when the user opted out or chose do-not-sell, so no user ID is sent without
 * consent.
 */
internal fun SessionMetadata.nielsenUserIdIfConsented(): String {
    return if (nielsenUserOptOut()) {
        ""
    } else {
        user?.userId ?: ""
    }
}

internal fun SessionMetadata.nielsenUserOptOut(): Boolean {
    return userOptOut == true || consentSettings?.shareData == false
}

/**
 * Nielsen DCR is audience measurement: it runs with the user's consent to performance measurement.
 */
internal val ConsentSettings.nielsenConsent: Boolean
    get() = performance
