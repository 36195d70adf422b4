/*
 * Fetches the shared FirebaseRemoteConfig instance, turning the failure into null instead of an
 * exception.
 */
package com.veltavo.player.remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.veltavo.player.utils.log.PlayerLogger

/**
 * Gives the player's remote config store. Remote config is optional: when the host app has no
 * remote config set up, [get] gives null and the repository falls back to its defaults.
 */
class RemoteConfigService(private val context: Context) {

    /**
     * getInstance throws IllegalStateException when no default FirebaseApp is initialized; only
     * that exception is caught, so any other exception still propagates.
     */
    fun get(): FirebaseRemoteConfig? = try {
        FirebaseRemoteConfig.getInstance()
    } catch (e: IllegalStateException) {
        PlayerLogger.debug("Remote config unavailable for ${context.packageName}: ${e.message}")
        null
    }
}
