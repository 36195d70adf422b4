/*
 * Answers connectivity questions from the deprecated NetworkInfo of the active network, counting
 * it only while it reports itself connected. Wi-Fi and mobile checks compare its legacy type.
 * Callbacks are registered against a lazily built request covering four transports and are
 * unregistered on ON_DESTROY using the stored callback.
 */
package com.veltavo.utils.connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import yg.ConnectivityManagerWrapper
import yg.ConnectivityProvider

class LegacyConnectivityProvider(val connectivityManagerWrapper: ConnectivityManagerWrapper) :
    ConnectivityProvider, LifecycleObserver {
    override fun isMobileDataConnected(): Boolean {
        // A missing or disconnected active network gives null here, so the result is false.
        return getConnectedNetworkInfo()?.type == ConnectivityManager.TYPE_MOBILE
    }

    lateinit var networkCallback: ConnectivityManager.NetworkCallback

    override fun registerNetworkCallback(
        lifecycle: Lifecycle,
        networkCallback: ConnectivityManager.NetworkCallback
    ) {
        this.networkCallback = networkCallback
        lifecycle.a(this)
        // networkRequest is built on the first registration and reused afterwards.
        connectivityManagerWrapper.connectivityManager?.registerNetworkCallback(
            networkRequest.value,
            this.networkCallback
        )
    }

    override fun isWifiConnected(): Boolean {
        return getConnectedNetworkInfo()?.type == ConnectivityManager.TYPE_WIFI
    }

    @Suppress("DEPRECATION")
    fun getConnectedNetworkInfo() =
        connectivityManagerWrapper.connectivityManager?.activeNetworkInfo?.takeIf { it.isConnected }

    @Suppress("DEPRECATION")
    override fun isConnected(): Boolean = getConnectedNetworkInfo() != null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        connectivityManagerWrapper.connectivityManager?.unregisterNetworkCallback(networkCallback)
    }

    /**
     * When several transport types are added, a network with any one of them satisfies the
     * request.
     */
    val networkRequest = lazy {
        NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
        }.build()
    }
}
