package com.veltavo.adtech.nielsen.dcr.module

import com.veltavo.adtech.core.models.SessionMetadata

/**
 * Returns an empty ID when the user opted out or chose do-not-sell, so no user ID is sent without
 * consent.
 */
internal fun SessionMetadata.nielsenUserIdIfConsented(): String {
    return if (nielsenUserOptOut()) {
        ""
    } else {
        userId ?: ""
    }
}

internal fun SessionMetadata.nielsenUserOptOut(): Boolean {
    return optedOut == true || doNotSell == true
}
