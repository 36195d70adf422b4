/*
 * Answers the same connectivity questions from the type of the active NetworkInfo, and registers
 * its callback through a NetworkRequest rather than as a default-network callback. Every query
 * reads activeNetworkInfo again and counts it only when it reports connected. A null manager, no
 * active network or a disconnected one therefore all read as OFFLINE. The registered callback is
 * kept so that onDestroy can unregister it.
 */
package com.veltavo.player.utils.connectivity

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.playbackinfo.capabilities.NetworkTransportType
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import com.veltavo.player.utils.log.PlayerLogger
import io.reactivex.disposables.CompositeDisposable

class LegacyConnectivityProvider(
    private val connectivityManagerWrapper: ConnectivityManagerWrapper
) : ConnectivityProvider, PlayerLifecycleObserver {

    private var registeredCallback: ConnectivityManager.NetworkCallback? = null

    override val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Matches TYPE_MOBILE only.
     */
    override fun isMobileDataConnected() = getActiveConnectedNetworkInfo()?.type == ConnectivityManager.TYPE_MOBILE

    override fun getTransportType(): NetworkTransportType {
        // Each check re-reads the active network and the last match decides. A connected type not
        // listed here, for example TYPE_VPN, leaves UNKNOWN.
        var transportType: NetworkTransportType = NetworkTransportType.UNKNOWN
        if (isNetworkConnected()) {
            if (isWifiConnected()) {
                transportType = NetworkTransportType.WIFI
            }
            if (isMobileDataConnected()) {
                transportType = NetworkTransportType.CELLULAR
            }
            if (getActiveConnectedNetworkInfo()?.type == ConnectivityManager.TYPE_ETHERNET) {
                transportType = NetworkTransportType.ETHERNET
            }
            if (getActiveConnectedNetworkInfo()?.type == ConnectivityManager.TYPE_BLUETOOTH) {
                transportType = NetworkTransportType.BLUETOOTH
            }
        } else {
            transportType = NetworkTransportType.OFFLINE
        }
        return transportType
    }

    override fun registerNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback) {
        registerWithNetworkRequest(networkCallback)
    }

    /**
     * takeIf turns a disconnected NetworkInfo into null, as it also does for a missing manager or
     * no active network.
     */
    private fun getActiveConnectedNetworkInfo() =
        connectivityManagerWrapper.connectivityManager?.activeNetworkInfo.takeIf {
            it?.isConnected ?: false
        }

    /**
     * Built on first registration. With several transports added, a network matching any one of
     * them satisfies the request, so USB and VPN-only networks are not reported.
     */
    private val networkRequest: NetworkRequest by lazy {
        NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .build()
    }

    private fun isNetworkConnected() = getActiveConnectedNetworkInfo() != null

    private fun isWifiConnected() = getActiveConnectedNetworkInfo()?.type == ConnectivityManager.TYPE_WIFI

    /**
     * Errors are logged and swallowed; registeredCallback changes only when no exception is
     * thrown.
     */
    private fun registerWithNetworkRequest(networkCallback: ConnectivityManager.NetworkCallback) {
        try {
            connectivityManagerWrapper.connectivityManager?.registerNetworkCallback(
                networkRequest,
                networkCallback
            )
            registeredCallback = networkCallback
        } catch (exception: Exception) {
            PlayerLogger.errorWithTagAndThrowable(
                tag = LegacyConnectivityProvider::class.java.simpleName,
                t = exception,
                message = "Failing silently for ${exception.message}"
            )
        }
    }

    /**
     * Clears the reference after unregistering, so a second destroy event is a no-op.
     */
    private fun unregisterCallback() {
        registeredCallback?.let { callback ->
            connectivityManagerWrapper.connectivityManager?.unregisterNetworkCallback(callback)
            registeredCallback = null
        }
    }

    override fun onDestroy(lifecycleEvent: LifecycleEvent.OnDestroyEvent) {
        unregisterCallback()
    }
}
