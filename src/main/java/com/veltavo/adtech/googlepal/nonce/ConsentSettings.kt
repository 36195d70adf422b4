package com.veltavo.adtech.googlepal.nonce

/**
 * The consent PAL works under for the current session (see toConsentSettings).
 *
 * @property isLimitedAdTrackingEnabled the user's ad tracking is limited: no consent to tracking,
 * or the app opted the user out
 */
data class ConsentSettings(
    val isLimitedAdTrackingEnabled: Boolean,
) {
    /** PAL may keep its identifiers in storage only while ad tracking is not limited. */
    val allowStorage: Boolean
        get() = !isLimitedAdTrackingEnabled
}
