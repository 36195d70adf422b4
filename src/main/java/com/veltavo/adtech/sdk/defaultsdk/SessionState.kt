package com.veltavo.adtech.sdk.defaultsdk

/**
 * AdTechSdk SessionState metadata
 */
public sealed class SessionState {
    /**
     * State before any session exists.
     */
    public data object Uninitialized : SessionState()

    /**
     * Only sessionId is required; every other field defaults to null, so consumers must handle
     * each one being absent.
     */
    public data class Session(
        val sessionId: String,
        val advertisingId: String? = null,
        val adJourneyId: String? = null,
        val adCampaignId: String? = null,
        val collectionId: String? = null,
        val isLoggedIn: Boolean? = null,
        val limitAdTracking: Boolean? = null,
        val consentManagementMetadata: ConsentManagementMetadata? = null,
        val user: User? = null,
        val userOptOut: Boolean? = null
    ) : SessionState() {

        /**
         * @property performance is a boolean to represent a consent flag
         * @property performanceFunctional is an optional consent flag
         * @property targeting is a boolean to represent a consent flag
         * @property shareData is a boolean to represent a consent flag
         * @property iabTCF is the IAB TCF consent string
         * @property iabUSPrivacy is the IAB US privacy string
         */

        data class ConsentManagementMetadata(
            val performance: Boolean,
            val performanceFunctional: Boolean?,
            val targeting: Boolean,
            val shareData: Boolean,
            val iabTCF: String?,
            val iabUSPrivacy: String?
        )

        /**
         * Subscriber and age-restriction flags are always present, while email and userId may be
         * null.
         */
        data class User(
            val isSubscriber: Boolean,
            val ageRestriction: Boolean,
            val email: String?,
            val userId: String?
        )
    }
}
