package com.veltavo.player.ui.overlay.cast.events

import com.veltavo.player.ui.common.events.OverlayActionEvent

/**
 * A cast overlay action with the device name as its value, reported through the overlay event
 * dispatcher.
 */
class CastOverlayEvent(
    senderOverlayId: String,
    action: CastOverlayAction,
    value: String
) : OverlayActionEvent(senderOverlayId = senderOverlayId, action = action, value = value)
