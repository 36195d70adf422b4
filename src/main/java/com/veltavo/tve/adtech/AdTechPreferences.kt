/*
 * Reads the two IAB consent strings from the injected SharedPreferences on each call. Nothing is
 * cached, so a value the consent SDK writes later shows up at the next read.
 */
package com.veltavo.tve.adtech

import android.content.SharedPreferences

/**
 * The consent strings the consent SDK keeps in the app's default preferences, read for the ad
 * state: the IAB US privacy (CCPA) string and the IAB TCF consent string.
 */
interface AdTechPreferences {

    /** The stored US privacy string; empty while none is stored. */
    fun getStoredOneTrustData(): String

    /** The stored TCF consent string; null while none is stored. */
    fun getStoredConsentToken(): String?
}

class AdTechPreferencesImpl(private val preferences: SharedPreferences) : AdTechPreferences {

    /**
     * A missing key reads as an empty string rather than null.
     */
    override fun getStoredOneTrustData(): String = preferences.getString(KEY_US_PRIVACY, null).orEmpty()

    /**
     * A blank stored string is treated like a missing one and yields null.
     */
    override fun getStoredConsentToken(): String? =
        preferences.getString(KEY_TCF_STRING, null)?.takeIf { it.isNotBlank() }

    companion object {
        /** The keys the IAB frameworks define for these strings in the default preferences. */
        const val KEY_US_PRIVACY = "IABUSPrivacy_String"
        const val KEY_TCF_STRING = "IABTCF_TCString"
    }
}
