/*
 * Answers whether traffic goes over Wi-Fi or mobile data from the capabilities of the active
 * network in the wrapped ConnectivityManager. When the active network carries the VPN transport,
 * it checks every network without that transport instead, so the underlying Wi-Fi or cellular link
 * decides. Each property read re-queries the system and logs its result; release hands cleanup to
 * the wrapper.
 */
package com.veltavo.mux.utils.connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.VisibleForTesting
import com.veltavo.player.utils.log.PlayerLogger

class NetworkStatus(
    private val connectivityManagerWrapper: ConnectivityManagerWrapper
) : ConnectivityChecker {

    override val isMobileDataConnected: Boolean get() {
        // Each helper re-queries the system, so the two checks may see different network states.
        val mobileDataConnected = this.hasCellular() && !this.hasWifi()
        PlayerLogger.debug("Mobile data is connected: $mobileDataConnected")
        return mobileDataConnected
    }

    override val isWifiConnected: Boolean get() {
        val wifiConnected = this.hasWifi()
        PlayerLogger.debug("WiFi is connected: $wifiConnected")
        return wifiConnected
    }

    private fun ConnectivityManager.getNonEthernetCapabilities(): MutableList<NetworkCapabilities> {

        // Networks whose capabilities are null fail this filter, since null is not false.
        return this.allNetworks
            .filter { this.getNetworkCapabilities(it)?.isEthernet() == false }
            .mapNotNull { this.getNetworkCapabilities(it) }
            .toMutableList()
    }

    @VisibleForTesting
    fun getActiveNetworkCapabilities(): List<NetworkCapabilities> {

        val nwCaps = mutableListOf<NetworkCapabilities>()
        val cm = this.connectivityManagerWrapper.getConnectivityManager()
        cm?.let {
            // No ConnectivityManager or no active network capabilities yields an empty list, so
            // both transport checks report false.
            val nc = cm.getNetworkCapabilities(cm.activeNetwork) ?: return emptyList()
            if (nc.isEthernet()) {
                nwCaps += cm.getNonEthernetCapabilities()
            } else {
                nwCaps += nc
            }
        }
        return nwCaps
    }

    @VisibleForTesting
    fun hasCellular(): Boolean {

        return getActiveNetworkCapabilities().any {
            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
    }

    private fun NetworkCapabilities.isEthernet() =
        this.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    @VisibleForTesting
    fun hasWifi(): Boolean {

        return getActiveNetworkCapabilities().any {
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        }
    }

    override fun release() {
        connectivityManagerWrapper.release()
    }
}
