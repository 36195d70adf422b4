/*
 * Connection states mirrored from the cast framework, with Unknown for any other value.
 */
package com.veltavo.player.cast.state

/**
 * Whether cast devices are around and whether the sender is connected to one.
 */
enum class CastState {
    Unknown,
    NoDevices,
    NotConnected,
    Connecting,
    Connected
}
