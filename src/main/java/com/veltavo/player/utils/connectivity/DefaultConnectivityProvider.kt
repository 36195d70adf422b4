/*
 * Reads the current network state from ConnectivityManager capabilities and maps it to a
 * NetworkTransportType. It also registers a default-network callback and unregisters it on the
 * destroy lifecycle event. Every query goes through getActiveNetworkCapabilities, which returns
 * the active network's capabilities or, when that network is a VPN, the capabilities of all
 * non-VPN networks. Nothing is cached: each helper asks the system again, so the checks inside one
 * getTransportType call may see different states. Without the permission the list is empty, which
 * gives OFFLINE and no mobile data.
 */
package com.veltavo.player.utils.connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.playbackinfo.capabilities.NetworkTransportType
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable

class DefaultConnectivityProvider(
    private val connectivityManagerWrapper: ConnectivityManagerWrapper
) : ConnectivityProvider, PlayerLifecycleObserver {

    /**
     * Holds only the most recently registered callback, and only that one is unregistered in
     * onDestroy.
     */
    private var registeredCallback: ConnectivityManager.NetworkCallback? = null

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * True when some listed capability set has cellular and none has Wi-Fi. For example, with a
     * VPN active while both a Wi-Fi and a cellular network exist, the result is false.
     */
    override fun isMobileDataConnected(): Boolean =
        (hasCellularTransport() && !hasWifiTransport()).also {
            PlayerLogger.debug("Mobile data is connected: $it")
        }

    override fun getTransportType(): NetworkTransportType =
        when {
            // Branches are tried in order, so Wi-Fi wins over cellular and both win over Ethernet,
            // Bluetooth and USB. OFFLINE means no set has both INTERNET and VALIDATED, so a Wi-Fi
            // link that is not yet validated reports OFFLINE.
            isAnyNetworkConnected().not() -> {
                NetworkTransportType.OFFLINE
            }
            isWifiConnected() -> {
                NetworkTransportType.WIFI
            }
            isMobileDataConnected() -> {
                NetworkTransportType.CELLULAR
            }
            // These later branches test transport only; validation was already required by the
            // first branch.
            getActiveNetworkCapabilities().any { it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) } -> {
                NetworkTransportType.ETHERNET
            }
            getActiveNetworkCapabilities().any { it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) } -> {
                NetworkTransportType.BLUETOOTH
            }
            getActiveNetworkCapabilities().any { it.hasTransport(NetworkCapabilities.TRANSPORT_USB) } -> {
                NetworkTransportType.USB
            }
            else -> NetworkTransportType.UNKNOWN
        }

    /**
     * Follows whichever network the system treats as default. Any exception is logged and
     * swallowed, and registeredCallback then stays as it was.
     */
    override fun registerNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        try {
            connectivityManagerWrapper.connectivityManager?.registerDefaultNetworkCallback(
                networkCallback
            )
            registeredCallback = networkCallback
        } catch (exception: Exception) {
            PlayerLogger.errorWithTagAndThrowable(
                tag = DefaultConnectivityProvider::class.java.simpleName,
                t = exception,
                message = "Failing silently for ${exception.message}"
            )
        }
    }

    /**
     * Empty when the manager is null or the active network has no capabilities, such as when there
     * is no active network.
     */
    private fun getActiveNetworkCapabilities(): List<NetworkCapabilities> {
        val capabilities = mutableListOf<NetworkCapabilities>()
        connectivityManagerWrapper.connectivityManager?.let { cm ->
            val nCaps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return emptyList()
            // Behind a VPN the active network hides the real transports, so look at the underlying ones
            if (isVpnTransport(nCaps)) {
                capabilities.addAll(getAllNonVpnNetworkCapabilities(cm))
            } else {
                capabilities.add(nCaps)
            }
        }
        return capabilities
    }

    /**
     * Capabilities are fetched twice per network; mapNotNull drops any that vanish between the
     * filter and the second lookup.
     */
    private fun getAllNonVpnNetworkCapabilities(cm: ConnectivityManager) =
        cm.allNetworks
            .map { network -> network to cm.getNetworkCapabilities(network) }
            .filter { (network, capabilities) -> capabilities != null && !isVpnTransport(capabilities) }
            .mapNotNull { (network, _) -> cm.getNetworkCapabilities(network) }

    private fun isVpnTransport(capabilities: NetworkCapabilities) =
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    /**
     * Maps every set before calling any, so each one is logged. The result is true when at least
     * one set has both INTERNET and VALIDATED.
     */
    private fun isAnyNetworkConnected(): Boolean {
        val hasCapabilities = getActiveNetworkCapabilities().map { nCaps ->
            if (nCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                nCaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            ) {
                PlayerLogger.debug("Network CONNECTED $nCaps")
                true
            } else {
                PlayerLogger.debug("Network NOT CONNECTED $nCaps")
                false
            }
        }.any { it }
        PlayerLogger.debug("Network isAnyNetworkConnected $hasCapabilities")
        return hasCapabilities
    }

    private fun hasCellularTransport(): Boolean =
        getActiveNetworkCapabilities().any { nCaps -> nCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) }

    private fun hasWifiTransport(): Boolean =
        getActiveNetworkCapabilities().any { nCaps -> nCaps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }

    private fun isWifiConnected(): Boolean =
        hasWifiTransport().also { isWifiConnected ->
            PlayerLogger.debug("WiFi is connected: $isWifiConnected")
        }

    /**
     * Clears the reference after unregistering, so a repeated destroy event does nothing.
     */
    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        registeredCallback?.let { callback ->
            connectivityManagerWrapper.connectivityManager?.unregisterNetworkCallback(callback)
            registeredCallback = null
        }
    }
}
