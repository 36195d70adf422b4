/*
 * Callback for one namespace; the device is nullable, so a message may arrive without one.
 */
package com.veltavo.player.cast.channel

import com.google.android.gms.cast.CastDevice

/**
 * Receives the custom messages the receiver sends on one namespace.
 */
interface CastChannelOnMessageListener {
    fun onMessage(device: CastDevice?, message: CastChannelMessage)
}
