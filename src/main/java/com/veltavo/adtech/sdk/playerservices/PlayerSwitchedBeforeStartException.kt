/*
 * Signals a switch to the next stream before playback start, with a fixed message.
 */
package com.veltavo.adtech.sdk.playerservices

internal class PlayerSwitchedBeforeStartException : PlayerServicesException() {
    override val message: String
        get() = "Player switched to next stream before playback start"
}
