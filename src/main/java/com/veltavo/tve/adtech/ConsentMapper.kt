/*
 * Turns a list of consent items into the ad SDK's consent metadata. hasConsent looks up one
 * category and reports whether it is GIVEN. buildConsentData checks the advertising and
 * measurement categories this way and passes both flags, together with the two caller-supplied
 * strings, to createConsentMetadata.
 */
package com.veltavo.tve.adtech

import com.veltavo.adtech.sdk.defaultsdk.SessionState
import com.veltavo.adtech.sdk.defaultsdk.createConsentMetadata
import com.veltavo.tve.onetrust.consents.ConsentCategory
import com.veltavo.tve.onetrust.consents.ConsentItem
import com.veltavo.tve.onetrust.consents.ConsentStatus

object ConsentMapper {


    fun buildConsentData(consentList: List<ConsentItem>, iabString: String, consentToken: String?): SessionState.Session.ConsentManagementMetadata? {
        val adsConsent = hasConsent(consentList, ConsentCategory.ADVERTISING)
        val performanceConsent = hasConsent(consentList, ConsentCategory.MEASUREMENT_AND_PERFORMANCE)

        return createConsentMetadata(
            c0004 = adsConsent,
            c0002 = performanceConsent,
            iabTCF = consentToken,
            iabUSPrivacy = iabString,
        )

    }

    /**
     * Only the first item with a matching category counts. An empty list or an absent category
     * gives null, which is not GIVEN, so the result is false.
     */
    fun hasConsent(consentList: List<ConsentItem>, category: ConsentCategory): Boolean {
        return consentList.firstOrNull { it.category == category }?.status == ConsentStatus.GIVEN
    }

}
