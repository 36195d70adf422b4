/*
 * Answers connectivity questions from the NetworkCapabilities of the active network or, when that
 * network is a VPN, of every non-VPN network. isConnected, isWifiConnected and
 * isMobileDataConnected each build that list afresh through getNetworkCapabilitiesList, so each
 * answer reflects the ConnectivityManager at call time, and each result is logged through
 * NetworkLogger. registerNetworkCallback stores the callback, passes this observer to lifecycle.a
 * and registers for default-network changes; onDestroy unregisters that stored callback, so
 * registration must happen first.
 */
package com.veltavo.utils.connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import ch.NetworkLogger
import yg.ConnectivityManagerWrapper
import yg.ConnectivityProvider

class DefaultConnectivityProvider(val connectivityManagerWrapper: ConnectivityManagerWrapper) :
    ConnectivityProvider, LifecycleObserver {
    /**
     * True only when some capability set has cellular transport and none has Wi-Fi. For example, a
     * VPN over both Wi-Fi and cellular yields false. hasWifiTransport queries the list a second
     * time.
     */
    override fun isMobileDataConnected(): Boolean {
        return (getNetworkCapabilitiesList().any { it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) } && !hasWifiTransport())
            .also { NetworkLogger.instance.log("Mobile data is connected: $it") }
    }

    override fun registerNetworkCallback(
        lifecycle: Lifecycle,
        networkCallback: ConnectivityManager.NetworkCallback
    ) {
        // Stored before registering so onDestroy can unregister this same instance; if onDestroy
        // runs before any registration, reading the lateinit field throws
        // UninitializedPropertyAccessException.
        this.networkCallback = networkCallback
        lifecycle.a(this)
        // With no ConnectivityManager nothing is registered and no error is raised.
        connectivityManagerWrapper.connectivityManager?.registerDefaultNetworkCallback(networkCallback)
    }

    override fun isWifiConnected(): Boolean {
        return hasWifiTransport().also {
            NetworkLogger.instance.log("WiFi is connected: $it")
        }
    }

    /**
     * A null manager or null capabilities for the active network give an empty list, which every
     * caller treats as not connected.
     */
    fun getNetworkCapabilitiesList(): List<NetworkCapabilities> {
        val result = mutableListOf<NetworkCapabilities>()

        connectivityManagerWrapper.connectivityManager?.run {
            val networkCapabilities = getNetworkCapabilities(activeNetwork)
            if (networkCapabilities == null) {
                // This return leaves getNetworkCapabilitiesList itself, not only the run block.
                return emptyList()
            }

            // When the active network is a VPN, use the capabilities of all networks that are not VPNs instead.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                result.addAll(
                    allNetworks.filter {
                        // Comparing with false drops networks whose capabilities are null as well
                        // as VPN networks.
                        getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == false
                    }.mapNotNull {
                        // Capabilities are fetched again here, and mapNotNull drops any network
                        // whose capabilities became null since the filter.
                        getNetworkCapabilities(it)
                    }
                )
            } else {
                result.add(networkCapabilities)
            }
        }

        return result
    }

    fun hasWifiTransport(): Boolean {
        return getNetworkCapabilitiesList().any { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }
    }

    /**
     * The loop never stops early, so every capability set is logged. A network counts only if it
     * has both INTERNET and VALIDATED; an empty list returns false.
     */
    override fun isConnected(): Boolean {
        var isAnyNetworkConnected = false
        for (capabilities in getNetworkCapabilitiesList()) {
            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                NetworkLogger.instance.log("Network CONNECTED $capabilities")
                isAnyNetworkConnected = true
            } else {
                NetworkLogger.instance.log("Network NOT CONNECTED $capabilities")
            }
        }
        NetworkLogger.instance.log("Network isAnyNetworkConnected $isAnyNetworkConnected")
        return isAnyNetworkConnected
    }

    lateinit var networkCallback: ConnectivityManager.NetworkCallback

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        connectivityManagerWrapper.connectivityManager?.unregisterNetworkCallback(networkCallback)
    }
}
