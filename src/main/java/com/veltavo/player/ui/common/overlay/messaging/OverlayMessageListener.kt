/*
 * Declares a one-method callback that is handed an OverlayMessage.
 */
package com.veltavo.player.ui.common.overlay.messaging

interface OverlayMessageListener {
    fun onMessage(message: OverlayMessage)
}
