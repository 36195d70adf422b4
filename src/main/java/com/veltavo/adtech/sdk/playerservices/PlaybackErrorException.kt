/*
 * An exception carrying the player's error event; its message is built from that event's
 * errorMessage each time it is read.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent

/**
 * Signals that an unhandled player error ended the stream before playback started.
 */
internal class PlaybackErrorException(val errorEvent: PlayerEvent.ErrorEvent) : PlayerServicesException() {
    override val message: String
        get() = "Playback error before playback start: ${errorEvent.errorMessage}"
}
