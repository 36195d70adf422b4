package com.veltavo.adtech.core.models

/**
 * The ad-tech view of the integrator's session (see SessionState.Session).
 */
data class SessionMetadata(
    val advertisingId: String?,
    val adJourneyId: String?,
    val adCampaignId: String?,
    val collectionId: String?,
    val isLoggedIn: Boolean?,
    val limitAdTracking: Boolean?,
    val consentSettings: ConsentSettings?,
    val sessionId: String,
    val user: UserInfo?,
    val userOptOut: Boolean?,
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
