/*
 * Mirrors the system's default network into a connection-state stream. Each capability change is
 * converted by the injected mapper into a connected status, and losing the network emits a
 * disconnected state. Only one network is followed, so the most recent callback defines the
 * current state.
 */
package com.veltavo.adtech.core.services

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.veltavo.adtech.common.network.NetworkConnectionState
import timber.log.Timber

internal class DefaultNetworkCallback(
    private val networkConnection: io.reactivex.subjects.Subject<NetworkConnectionState>,
    private val mapNetworkCapabilitiesToNetworkConnectionState: (NetworkCapabilities) -> NetworkConnectionState.ConnectedStatus
) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        Timber.d("Network change on default network $network; internet capability = ${networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)}")
        // Every capability change emits, even when the mapped status equals the previous one, so
        // subscribers may see repeated values.
        networkConnection.onNext(mapNetworkCapabilitiesToNetworkConnectionState(networkCapabilities))
    }

    override fun onLost(network: Network) {
        Timber.d("Lost connection on default network $network")
        // This disconnected value is replaced as soon as a capability change arrives for the next
        // default network.
        networkConnection.onNext(NetworkConnectionState.DisconnectedState)
    }
}
