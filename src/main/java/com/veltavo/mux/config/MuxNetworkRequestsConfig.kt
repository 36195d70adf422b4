/*
 * Serves the Mux SDK's device fields; each deviceFields call builds a new map and reads the
 * connection type at that moment.
 */
package com.veltavo.mux.config

import android.os.Build
import com.mux.stats.sdk.muxstats.HostDevice
import com.veltavo.mux.utils.connectivity.ConnectivityChecker

/**
 * The device as Mux reports it: the player's software, the OS and model, and the network in use
 * when each beacon is built.
 */
class MuxNetworkRequestsConfig(
    private val playerInfo: MuxConfig.PlayerInfo,
    private val connectivityChecker: ConnectivityChecker,
) : HostDevice {
    override fun deviceFields(): Map<String, Any> = mapOf(
        "player_software" to playerInfo.playerName,
        "player_software_version" to playerInfo.playerVersion,
        "os_family" to "Android",
        "os_version" to Build.VERSION.RELEASE.orEmpty(),
        "device_model" to Build.MODEL.orEmpty(),
        "connection_type" to connectionType(),
    )

    /**
     * Wi-Fi wins when both report connected; no connection, or any other type, reports "other".
     */
    private fun connectionType(): String = when {
        connectivityChecker.isWifiConnected -> "wifi"
        connectivityChecker.isMobileDataConnected -> "cellular"
        else -> "other"
    }
}
