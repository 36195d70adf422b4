/*
 * Reports error-screen clicks as overlay actions carrying the button text. toString gives the
 * subclass name and the text, e.g. RetryAction(Try again).
 */
package com.veltavo.tve.player.overlay.error

import com.veltavo.player.ui.common.events.OverlayAction

/**
 * What the user did on the error screen, with the text of what was clicked: retry (the provider
 * sign-in), dismiss (stops the player) or back (leaves the screen).
 */
sealed class ErrorAction(val buttonText: String) : OverlayAction {
    class RetryAction(buttonText: String) : ErrorAction(buttonText)
    class DismissAction(buttonText: String) : ErrorAction(buttonText)
    class BackAction(buttonText: String) : ErrorAction(buttonText)

    override fun toString() = "${javaClass.simpleName}($buttonText)"
}
