/*
 * Stores an optional PPID string in the core provider's shared preferences under one fixed key.
 */
package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider

internal class PpidStorage(
  sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
) {
  private val sharedPreferences = sharedPreferencesStorageProvider.sharedPreferences

  /**
   * Returns null when nothing is stored, and also when the key holds a non-string value, which
   * makes getString throw ClassCastException.
   */
  val ppid: String?
    get() = try {
      sharedPreferences.getString(PPID_SHARED_PREFS_KEY, null)
    } catch (e: ClassCastException) {
      null
    }

  /**
   * Null removes the key instead of writing null. The edit uses apply, which updates memory at
   * once and writes to disk in the background.
   */
  fun setPpid(ppid: String?) {
    sharedPreferences.edit().apply {
      if (ppid != null) {
        putString(PPID_SHARED_PREFS_KEY, ppid)
      } else {
        remove(PPID_SHARED_PREFS_KEY)
      }
    }.apply()
  }

  companion object {
    private const val PPID_SHARED_PREFS_KEY = "com.veltavo.adtech.googlepal.ppid"
  }
}
