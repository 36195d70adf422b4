/*
 * Lets player code ask for the current network transport and register a callback for network
 * changes, whatever implementation it is given.
 */
package com.veltavo.player.utils.connectivity

import android.net.ConnectivityManager
import com.veltavo.player.common.playbackinfo.capabilities.NetworkTransportType

interface ConnectivityProvider {
    fun isMobileDataConnected(): Boolean
    fun getTransportType(): NetworkTransportType
    fun registerNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback)
}
