/*
 * Exposes the device's connection state as a stream that replays its latest value. Construction
 * registers one platform callback. On API 24 and later it follows the default network; on older
 * versions it tracks all networks and merges them. Both kinds of callback push into the same
 * subject, using the capability mapping defined below.
 */
package com.veltavo.adtech.core.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.veltavo.adtech.common.network.NetworkConnectionState
import com.veltavo.adtech.common.network.NetworkConnectionStateProvider

internal class NetworkMonitor(context: Context) : NetworkConnectionStateProvider {
    /**
     * A BehaviorSubject starts empty, so subscribers receive nothing until the first callback
     * fires, and after that they get the latest state immediately.
     */
    private val connectionSubject: io.reactivex.subjects.BehaviorSubject<NetworkConnectionState> = io.reactivex.subjects.BehaviorSubject.create()

    init {
        // If the connectivity service is missing or of another type, no callback is registered and
        // the stream never emits.
        val buildVersion = Build.VERSION.SDK_INT
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivityManager ->
            if (buildVersion >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(DefaultNetworkCallback(connectionStream()) { it.toConnectionState() })
            } else {
                val request = NetworkRequest.Builder().build()
                val networkCallback = LegacyNetworkCallback(connectionStream()) { it.toConnectionState() }
                connectivityManager.registerNetworkCallback(request, networkCallback)
            }
        }
    }

    override fun connectionStream(): io.reactivex.subjects.BehaviorSubject<NetworkConnectionState> = connectionSubject

    private fun NetworkCapabilities.toConnectionState(): NetworkConnectionState.ConnectedStatus {
        val buildVersion = Build.VERSION.SDK_INT

        // Before API 23 there is no validated capability, so networks are treated as validated: an
        // API 21 network with internet maps to hasInternet=true, isValidated=true.
        return NetworkConnectionState.ConnectedStatus(
            hasInternet = hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET),
            isValidated = if (buildVersion >= Build.VERSION_CODES.M) hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) else true,
        )
    }
}
