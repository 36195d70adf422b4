/*
 * Wires network monitoring for Koin. MobileNetworkCallbackFactory builds the callback from the
 * player state manager and playback config. ConnectivityMonitorFactory picks a provider by API
 * level and registers that callback on it, so resolving the provider also resolves the callback.
 */
package com.veltavo.player.di

import android.os.Build
import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.utils.connectivity.ConnectivityProvider
import com.veltavo.player.utils.connectivity.ConnectivityProviderHolder
import com.veltavo.player.utils.connectivity.DefaultConnectivityProvider
import com.veltavo.player.utils.connectivity.LegacyConnectivityProvider
import com.veltavo.player.utils.connectivity.MobileNetworkCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MobileNetworkCallbackFactory : (Scope, ParametersHolder) -> MobileNetworkCallback {
    companion object {
        val instance = MobileNetworkCallbackFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): MobileNetworkCallback {
        return MobileNetworkCallback(
            playerStateManager = scope.get<PlayerStateManager>(),
            playerConfig = scope.get<PlaybackConfig>()
        )
    }
}

object ConnectivityMonitorFactory : (Scope, ParametersHolder) -> ConnectivityProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): ConnectivityProvider {
        // choose the implementation by API level
        val connectivityProvider: ConnectivityProvider = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This branch covers API 24 (N) and above. The argument type is inferred from the
            // constructor, so Koin resolves whatever that parameter declares.
            DefaultConnectivityProvider(scope.get())
        } else {
            LegacyConnectivityProvider(scope.get())
        }

        // The provider is read back from the holder, and apply registers the callback but still
        // returns the provider itself.
        return ConnectivityProviderHolder(connectivityProvider).connectivityProvider.apply {
            registerNetworkCallback(scope.get<MobileNetworkCallback>())
        }
    }
}
