/*
 * Persists two session identifiers in one app-private preferences file and reads them back. Writes
 * use apply(), which saves to disk asynchronously, while reads made afterwards in the same process
 * already see the new value.
 */
package com.veltavo.adtech.core.services

import android.content.Context
import android.content.SharedPreferences

internal class SessionStore(
    context: Context,
) : SessionStorage, PreferencesProvider, SharedPreferencesStorageProvider {
    override val preferences: SharedPreferences = context.getSharedPreferences("com.veltavo.adtech.core", Context.MODE_PRIVATE)

    /**
     * A null id deletes the stored key instead of writing an empty value, so loadSessionId() then
     * returns null.
     */
    override fun saveSessionId(sessionId: String?) {
        preferences.edit()
            .apply {
                // putString returns the editor, which is never null, so the remove branch runs
                // only when sessionId is null.
                sessionId?.let {
                    putString("com.veltavo.adtech.sessionId", sessionId)
                } ?: remove("com.veltavo.adtech.sessionId")
            }
            .apply()
    }

    override fun loadSessionId(): String? = preferences.getString("com.veltavo.adtech.sessionId", null)

    /**
     * Returns null until saveUserSessionId has been called at least once.
     */
    override fun getUserSessionId(): String? = preferences.getString("com.veltavo.adtech.userSessionId", null)

    override fun saveUserSessionId(userSessionId: String) {
        preferences.edit().putString("com.veltavo.adtech.userSessionId", userSessionId).apply()
    }
}
