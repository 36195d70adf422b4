/*
 * Turns capability changes on cellular networks into player error events. Each
 * onCapabilitiesChanged for a network with a cellular transport hands PlayerStateManager an
 * ErrorEvent carrying the NetworkError.Error2000 code. This does not happen when
 * isOfflineOrSessionEnabled holds for the config. It fires on every such update, so repeated
 * capability changes emit repeated errors.
 */
package com.veltavo.player.utils.connectivity

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.utils.ErrorType
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.config.isOfflineOrSessionEnabled
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.utils.TaskRunner

class MobileNetworkCallback(
    private val playerStateManager: PlayerStateManager,
    private val playerConfig: PlaybackConfig
) : ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // Looks only at the transport of the changed network, not at whether it is the default or
        // validated.
        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
            !playerConfig.isOfflineOrSessionEnabled()
        ) {
            // The state manager call is handed to TaskRunner.execute instead of being made inline
            // in the callback.
            TaskRunner.execute {
                playerStateManager.onPlaybackStateChanged(
                    PlayerEvent.ErrorEvent(
                        errorCode = ErrorType.NetworkError.Error2000.errorCode,
                        exception = Exception("Stream over mobile network is not allowed by the user")
                    )
                )
            }
        }
    }
}
