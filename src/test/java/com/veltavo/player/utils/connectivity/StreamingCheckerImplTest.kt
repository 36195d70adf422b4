/*
 * Checks StreamingCheckerImpl with a fake ConnectivityProvider whose answers depend only on the
 * transport type. isStreamingAllowed returns true only when the network is cellular, the config
 * forbids mobile streaming, and playback is not offline.
 */
package com.veltavo.player.utils.connectivity

import android.net.ConnectivityManager
import com.veltavo.player.common.playbackinfo.capabilities.NetworkTransportType
import com.veltavo.player.config.PlaybackConfig
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The mobile-data rule the playback-info controller asks before resolving content: a true answer
 * blocks the load with PlayerMobileStreamingException.
 */
class StreamingCheckerImplTest {

    private class Network(private val transport: NetworkTransportType) : ConnectivityProvider {
        /**
         * Only CELLULAR counts as mobile data. Callback registration is ignored.
         */
        override fun isMobileDataConnected() = transport == NetworkTransportType.CELLULAR
        override fun getTransportType() = transport
        override fun registerNetworkCallback(networkCallback: ConnectivityManager.NetworkCallback) = Unit
    }

    /**
     * The result is the raw answer of isStreamingAllowed. In these cases true means the load is
     * blocked.
     */
    private fun blocks(transport: NetworkTransportType, config: PlaybackConfig.Builder) =
        StreamingCheckerImpl(Network(transport), config.build()).isStreamingAllowed()

    @Test
    fun `mobile data blocks streaming only when the config forbids it and playback is online`() {
        val forbidden = PlaybackConfig.Builder().setStreamOverMobileNetwork(false)
        assertEquals(true, blocks(NetworkTransportType.CELLULAR, forbidden))
        assertEquals(false, blocks(NetworkTransportType.WIFI, forbidden))
        // A default builder allows mobile data, so cellular alone does not block.
        assertEquals(false, blocks(NetworkTransportType.CELLULAR, PlaybackConfig.Builder()))
        // Offline playback is never blocked, even with mobile streaming forbidden on a cellular
        // network.
        assertEquals(false, blocks(NetworkTransportType.CELLULAR, forbidden.copy(isOfflinePlayback = true)))
    }
}
