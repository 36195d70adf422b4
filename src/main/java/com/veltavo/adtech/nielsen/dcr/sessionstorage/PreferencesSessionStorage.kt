/*
 * Stores the Nielsen first-party ID and session state in SharedPreferences behind
 * NielsenStateStore. Each write batches its keys in one editor and saves asynchronously with
 * apply(). Reads rebuild an object only when both of its keys hold usable values. setSession and
 * setLastUsedMillis write the same last-used key, so whichever runs later sets the timestamp
 * getSession returns.
 */
package com.veltavo.adtech.nielsen.dcr.sessionstorage

import android.content.SharedPreferences
import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.nielsen.dcr.module.NielsenFirstPartyId
import com.veltavo.adtech.nielsen.dcr.module.NielsenSession
import com.veltavo.adtech.nielsen.dcr.module.NielsenStateStore

internal class PreferencesSessionStorage(sharedPreferencesStorageProvider: SharedPreferencesStorageProvider) :
    NielsenStateStore {

    private val prefs: SharedPreferences = sharedPreferencesStorageProvider.sharedPreferences

    /**
     * The ID and its creation time go in one edit so they are saved together.
     */
    override fun setFirstPartyId(firstPartyId: NielsenFirstPartyId) {
        prefs.edit().apply {
            putString(KEY_FPID, firstPartyId.id)
            putLong(KEY_FPCRTM, firstPartyId.created)
        }.apply()
    }

    override fun setLastUsedMillis(lastUsedMillis: Long) {
        prefs.edit().putLong(KEY_LASTUSED, lastUsedMillis).apply()
    }

    override fun setSession(session: NielsenSession) {
        prefs.edit().apply {
            putString(KEY_SESSIONID, session.sessionId)
            putLong(KEY_LASTUSED, session.lastUsedTimeMillis)
        }.apply()
    }

    override fun getFirstPartyId(): NielsenFirstPartyId? {
        // A value stored under a different type is treated as missing.
        val id = try {
            prefs.getString(KEY_FPID, null as String?)
        } catch (e: ClassCastException) {
            null
        }
        val created = try {
            // -1 marks a missing value, so a stored creation time of exactly -1 also reads as no
            // ID.
            prefs.getLong(KEY_FPCRTM, -1L)
        } catch (e: ClassCastException) {
            -1L
        }

        // Both parts are required: an ID with no creation time gives null.
        return if (id != null && created != -1L) NielsenFirstPartyId(id, created) else null
    }

    override fun getSession(): NielsenSession? {
        val id = try {
            prefs.getString(KEY_SESSIONID, null as String?)
        } catch (e: ClassCastException) {
            null
        }
        val lastUsedMillis = try {
            prefs.getLong(KEY_LASTUSED, -1L)
        } catch (e: ClassCastException) {
            -1L
        }
        // A timestamp written by setLastUsedMillis with no session ID still yields null here.
        return if (id != null && lastUsedMillis != -1L) NielsenSession(id, lastUsedMillis) else null
    }

    private companion object {
        const val KEY_FPID = "com.veltavo.adtech.nielsen.fpid"
        const val KEY_FPCRTM = "com.veltavo.adtech.nielsen.fpcrtm"
        const val KEY_LASTUSED = "com.veltavo.adtech.nielsen.lastused"
        const val KEY_SESSIONID = "com.veltavo.adtech.nielsen.sessionid"
    }
}
