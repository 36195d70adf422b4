/*
 * Tracks every network matched by a broad request and merges them into one connection state. Each
 * capability change stores that network's mapped status, and each loss removes it. After either
 * event, the whole map is folded and published, so the output always reflects all networks still
 * known.
 */
package com.veltavo.adtech.core.services

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.veltavo.adtech.common.network.NetworkConnectionState
import timber.log.Timber

internal class LegacyNetworkCallback(
    private val networkConnection: io.reactivex.subjects.Subject<NetworkConnectionState>,
    private val mapNetworkCapabilitiesToNetworkConnectionState: (NetworkCapabilities) -> NetworkConnectionState.ConnectedStatus
) : ConnectivityManager.NetworkCallback() {
    /**
     * Keyed by Network, so repeated callbacks for the same network replace its entry rather than
     * adding a second one.
     */
    private val connectionStates = mutableMapOf<Network, NetworkConnectionState.ConnectedStatus>()

    // Combines the states of all tracked networks into one state
    private fun publishState() {
        // Each flag is OR-ed separately: a network with internet but unvalidated plus another
        // validated without internet gives hasInternet=true and isValidated=true, even though no
        // single network has both.
        val aggregatedNetworkState = if (connectionStates.isNotEmpty()) {
            NetworkConnectionState.ConnectedStatus(
                hasInternet = connectionStates.any { it.value.hasInternet },
                isValidated = connectionStates.any { it.value.isValidated },
            )
        } else {
            // Reached only once every tracked network has been lost.
            NetworkConnectionState.DisconnectedState
        }

        networkConnection.onNext(aggregatedNetworkState)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val connectedState = mapNetworkCapabilitiesToNetworkConnectionState(networkCapabilities)
        connectionStates[network] = connectedState

        Timber.d("Network change on network $network; internet capability = ${networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)}")

        publishState()
    }

    override fun onLost(network: Network) {
        // Removing an unknown network changes nothing, but a state is still published.
        connectionStates.remove(network)

        Timber.d("Lost connection on network $network")

        publishState()
    }
}
