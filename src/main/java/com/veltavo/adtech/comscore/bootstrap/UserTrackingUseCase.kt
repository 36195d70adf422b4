/*
 * Decides per session whether comScore measurement may run, from the trackable flag and
 * performance consent.
 */
package com.veltavo.adtech.comscore.bootstrap

import com.veltavo.adtech.core.models.AdCapability
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.isSessionTrackable

/**
 * Whether comScore may count a session's streams: the user has not opted out, and has not refused
 * performance measurement (a session without consent settings is counted).
 */
class UserTrackingUseCase {
    /**
     * != false lets null through: missing consent settings or an unset flag still track; only an
     * explicit false stops it.
     */
    fun shouldTrack(session: SessionMetadata, disabledCapabilities: Set<AdCapability>?): Boolean =
        session.isSessionTrackable && session.consentSettings?.performance != false
}
