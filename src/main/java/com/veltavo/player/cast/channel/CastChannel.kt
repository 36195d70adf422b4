package com.veltavo.player.cast.channel

/**
 * Sends custom messages to the receiver.
 */
interface CastChannel {
    fun sendMessage(message: CastChannelMessage)
}
