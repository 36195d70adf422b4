package com.veltavo.player.di

import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.utils.connectivity.MobileNetworkCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Creates the mobile network callback from the state manager and playback configuration.
 */
class ConnectivityMonitorFactory : (Scope, ParametersHolder) -> MobileNetworkCallback {
    companion object {
        val instance = ConnectivityMonitorFactory()
    }

    /**
     * Both dependencies are unqualified lookups, so they come from the default definitions in the
     * scope.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): MobileNetworkCallback {
        return MobileNetworkCallback(
            playerStateManager = scope.get<PlayerStateManager>(),
            playbackConfig = scope.get<PlaybackConfig>()
        )
    }
}
