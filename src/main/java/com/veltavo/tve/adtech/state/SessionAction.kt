/*
 * Lists the session updates the store accepts, each carrying one nullable value for a single field
 * of the session state.
 */
package com.veltavo.tve.adtech.state

import com.veltavo.adtech.sdk.defaultsdk.SessionState as SessionMetadataState

/**
 * A null value clears its field in the session, except in SessionIdUpdate, where null makes the
 * store generate a new random id.
 */
sealed class SessionAction {

    data class SessionIdUpdate(val sessionId: String?) : SessionAction()

    data class IsLoggedInUpdate(val isLoggedIn: Boolean?) : SessionAction()

    data class UserOptOutUpdate(val userOptOut: Boolean?) : SessionAction()

    data class OneTrustMetadataUpdate(
        val oneTrustMetadata: SessionMetadataState.Session.ConsentManagementMetadata?
    ) : SessionAction()

    data class AdvertisingIdUpdate(val advertisingId: String?) : SessionAction()

    data class LimitAdTrackingUpdate(val limitAdTracking: Boolean?) : SessionAction()

    data class CollectionIdUpdate(val collectionId: String?) : SessionAction()

    data class UserUpdate(val userUpdate: SessionMetadataState.Session.User?) : SessionAction()
}
