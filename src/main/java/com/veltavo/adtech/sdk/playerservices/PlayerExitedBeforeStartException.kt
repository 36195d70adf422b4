/*
 * Signals that the player exited before playback started, with a fixed message.
 */
package com.veltavo.adtech.sdk.playerservices

internal class PlayerExitedBeforeStartException : PlayerServicesException() {
    override val message: String
        get() = "Player exited before playback start"
}
