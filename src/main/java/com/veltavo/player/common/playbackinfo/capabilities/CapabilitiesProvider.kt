/*
 * Source of device capabilities: a fixed snapshot, plus a request-shaped form built for each
 * network status.
 */
package com.veltavo.player.common.playbackinfo.capabilities

/**
 * Reads the device's playback capabilities for a playback-info request.
 */
interface CapabilitiesProvider {
    val capabilities: Capabilities

    /** [networkStatus] is the current [NetworkTransportType.value]. */
    fun getDeviceMediaCapabilities(networkStatus: String): DeviceMediaCapabilities
}
