/*
 * The two values CastOverlayEvent carries as its action, alongside the device name as its value.
 */
package com.veltavo.player.ui.overlay.cast.events

import com.veltavo.player.ui.common.events.OverlayAction

/**
 * What the cast overlay reports: the player connected to a cast device, or left it.
 */
enum class CastOverlayAction : OverlayAction {
    CONNECTED,
    DISCONNECTED
}
