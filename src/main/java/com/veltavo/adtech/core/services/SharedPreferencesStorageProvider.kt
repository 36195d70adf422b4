/*
 * Exposes the provider's preferences under a second name; the getter returns preferences itself,
 * so both names reach the same object.
 */
package com.veltavo.adtech.core.services

import android.content.SharedPreferences

/**
 * Gives a module's persisted state the ad-tech SDK's preferences file (the same one
 * [PreferencesProvider] gives).
 */
interface SharedPreferencesStorageProvider : PreferencesProvider {
    val sharedPreferences: SharedPreferences
        get() = preferences
}
