/*
 * Custom messaging contract: listeners are added and removed per namespace, so a removal needs the
 * same namespace and listener that were added.
 */
package com.veltavo.player.cast.channel

/**
 * Sends custom messages to the receiver and hands the receiver's messages on a namespace to its
 * listeners.
 */
interface CastChannel {
    fun sendMessage(message: CastChannelMessage)

    fun addOnMessageListener(namespace: String, onMessageListener: CastChannelOnMessageListener)

    fun removeOnMessageListener(namespace: String, onMessageListener: CastChannelOnMessageListener)
}
