/*
 * Transport types; the lower-case value strings, not the constant names, are what the service
 * receives.
 */
package com.veltavo.player.common.playbackinfo.capabilities

/**
 * Transport of the device's active network, reported to the playback-info service by [value].
 */
enum class NetworkTransportType(val value: String) {
    WIFI("wifi"),
    ETHERNET("ethernet"),
    CELLULAR("cellular"),
    BLUETOOTH("bluetooth"),
    USB("usb"),
    OFFLINE("offline"),
    UNKNOWN("unknown")
}
