package com.veltavo.adtech.core.models

/**
 * The ad-tech view of the integrator's session (see SessionState.Session).
 * Every field defaults to absent, so an empty session stands in when the integrator gives none.
 */
data class SessionMetadata(
    val advertisingId: String? = null,
    val adJourneyId: String? = null,
    val adCampaignId: String? = null,
    val collectionId: String? = null,
    val isLoggedIn: Boolean? = null,
    val limitAdTracking: Boolean? = null,
    val consentSettings: ConsentSettings? = null,
    val sessionId: String = "",
    val user: UserInfo? = null,
    val userOptOut: Boolean? = null,
    val didChangeUserContext: Boolean? = null,
    val maave: Maave? = null,
) {
    /** The user session id, as the playback requests name it. */
    val userSessionId: String
        get() = sessionId
}

/**
 * The audience data of the session's market (DMA), when the integrator has it.
 */
data class Maave(
    val dmaId: String? = null,
    val avod: Boolean? = null,
    val trackingAllowed: Boolean? = null,
)

/**
 * The signed-in user, when there is one.
 */
data class UserInfo(
    val isSubscriber: Boolean,
    val ageRestriction: Boolean,
    val email: String?,
    val userId: String?,
)

/**
 * A session may be tracked unless its user opted out of tracking.
 */
val SessionMetadata.isSessionTrackable: Boolean
    get() = userOptOut != true
