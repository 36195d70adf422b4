package com.veltavo.adtech.googlepal.nonce.adapters

import com.veltavo.adtech.core.services.SharedPreferencesStorageProvider
import com.veltavo.adtech.googlepal.nonce.services.NonceGenerator

internal class PpidStorage(
  sharedPreferencesStorageProvider: SharedPreferencesStorageProvider,
) : NonceGenerator {
  private val sharedPreferences = sharedPreferencesStorageProvider.sharedPreferences

  /**
   * Returns null when the key is absent or when the stored value is not a String.
   */
  override val nonce: String?
    get() = try {
      sharedPreferences.getString(PPID_SHARED_PREFS_KEY, null)
    } catch (e: ClassCastException) {
      null
    }

  /**
   * A null ppid removes the key, so later reads return null; the write is applied asynchronously.
   */
  override fun setPpid(ppid: String?) {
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
