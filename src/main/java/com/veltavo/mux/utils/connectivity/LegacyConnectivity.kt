/*
 * Answers both checks from the deprecated activeNetworkInfo, which is why the deprecation warning
 * is suppressed.
 */
package com.veltavo.mux.utils.connectivity

import android.net.ConnectivityManager

/** Connectivity from the active network's type, for devices before API 24. */
@Suppress("DEPRECATION")
class LegacyConnectivity(
    private val connectivityManagerWrapper: ConnectivityManagerWrapper
) : ConnectivityChecker {
    /**
     * Null when the service was released, when no network is active, or when the active one is not
     * connected; null matches neither type, so both checks report false.
     */
    private fun activeType(): Int? = connectivityManagerWrapper.getConnectivityManager()
        ?.activeNetworkInfo?.takeIf { it.isConnected }?.type

    override val isMobileDataConnected: Boolean get() = activeType() == ConnectivityManager.TYPE_MOBILE
    override val isWifiConnected: Boolean get() = activeType() == ConnectivityManager.TYPE_WIFI

    override fun release() {
        connectivityManagerWrapper.release()
    }
}
