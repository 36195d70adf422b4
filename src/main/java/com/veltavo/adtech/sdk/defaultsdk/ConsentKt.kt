/*
 * Builds consent metadata for the ad SDK from two consent-platform flags and the IAB strings, and
 * logs the result.
 */
package com.veltavo.adtech.sdk.defaultsdk

import timber.log.Timber

@Suppress("FunctionName")
public fun createConsentMetadata(
    c0004: Boolean,
    c0002: Boolean,
    iabTCF: String?,
    iabUSPrivacy: String?
): SessionState.Session.ConsentManagementMetadata {
    // c0004 sets both targeting and shareData, c0002 sets performance, and performanceFunctional
    // is always null.
    val result = SessionState.Session.ConsentManagementMetadata(
        performance = c0002,
        performanceFunctional = null,
        targeting = c0004,
        shareData = c0004,
        iabTCF = iabTCF,
        iabUSPrivacy = iabUSPrivacy,
    )
    Timber.tag("AdTechSdk").d("Created Consent Management object for AdSdk from D+ CMP flags, with c0002=$c0002; c0004=$c0004; iabUsPrivacy=$iabUSPrivacy=, iabTCF=$iabTCF; result = $result")
    return result
}
