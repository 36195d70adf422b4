package com.veltavo.adtech.core.models

/**
 * The user's consent choices for the session, as the consent management platform gave them.
 *
 * @property performance consent to performance measurement
 * @property performanceFunctional optional functional-performance consent
 * @property targeting consent to ad targeting
 * @property shareData consent to share data with partners
 * @property iabTcf the IAB TCF consent string
 * @property iabUsPrivacy the IAB US privacy string
 * @property brightLineConsent consent to BrightLine interactive ads; null when the platform gave none
 */
data class ConsentSettings(
    val performance: Boolean,
    val performanceFunctional: Boolean?,
    val targeting: Boolean,
    val shareData: Boolean,
    val iabTcf: String?,
    val iabUsPrivacy: String?,
    val brightLineConsent: Boolean? = null,
)
