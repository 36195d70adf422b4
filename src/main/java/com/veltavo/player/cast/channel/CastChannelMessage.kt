package com.veltavo.player.cast.channel

/**
 * A custom message and the namespace it travels on.
 */
data class CastChannelMessage(val namespace: String, val message: String)
