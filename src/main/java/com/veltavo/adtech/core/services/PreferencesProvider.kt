/*
 * A single-property interface through which the SDK's SharedPreferences are handed to its parts.
 */
package com.veltavo.adtech.core.services

import android.content.SharedPreferences

/**
 * Gives the ad-tech SDK's preferences.
 */
interface PreferencesProvider {
    val preferences: SharedPreferences
}
