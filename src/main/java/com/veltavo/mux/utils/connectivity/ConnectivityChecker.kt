/*
 * MuxNetworkRequestsConfig reads it for each beacon; LegacyConnectivity answers from the active
 * network's type.
 */
package com.veltavo.mux.utils.connectivity

/** Which kind of network the device uses now; release() drops the platform service. */
interface ConnectivityChecker {
    val isMobileDataConnected: Boolean
    val isWifiConnected: Boolean
    fun release()
}
