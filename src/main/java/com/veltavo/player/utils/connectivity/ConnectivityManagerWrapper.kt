/*
 * Gives connectivity code a ConnectivityManager only when the app holds ACCESS_NETWORK_STATE,
 * looking the service up once when the wrapper is built.
 */
package com.veltavo.player.utils.connectivity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

class ConnectivityManagerWrapper(private val context: Context) {
    /**
     * Fixed at construction, so a later permission grant is not seen. It is null without the
     * permission or if the service lookup does not give a ConnectivityManager.
     */
    val connectivityManager: ConnectivityManager? =
        if (!hasNetworkStatePermission()) {
            null
        } else {
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        }

    private fun hasNetworkStatePermission(): Boolean {
        return context.packageManager.checkPermission(
            Manifest.permission.ACCESS_NETWORK_STATE,
            context.packageName
        ) == PackageManager.PERMISSION_GRANTED
    }
}
