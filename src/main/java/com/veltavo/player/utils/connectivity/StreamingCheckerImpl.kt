/*
 * Returns true only when the provider reports mobile data connected and isOfflineOrSessionEnabled
 * is false. The provider is always queried first; the config check is skipped when it returns
 * false.
 */
package com.veltavo.player.utils.connectivity

import com.veltavo.player.config.PlaybackConfig
import com.veltavo.player.config.isOfflineOrSessionEnabled

class StreamingCheckerImpl(
    private val connectivityProvider: ConnectivityProvider,
    private val playerConfig: PlaybackConfig
) : StreamingChecker {
    override fun isStreamingAllowed(): Boolean =
        connectivityProvider.isMobileDataConnected() && !playerConfig.isOfflineOrSessionEnabled()
}
