/*
 * Payload-free markers; whoever reacts must read the client's current state.
 */
package com.veltavo.player.cast.receiver

/**
 * Which remote media client callback fired: the player status or the media's metadata changed.
 */
sealed class RemotePlayerStatus {
    object StatusUpdated : RemotePlayerStatus()
    object MetadataUpdated : RemotePlayerStatus()
}
