/*
 * Defines the up next user actions as OverlayAction values, and an OverlayActionEvent subclass
 * carrying the sender overlay id, the action and an optional value that defaults to empty.
 */
package com.veltavo.player.ui.overlay.upnext.events

import com.veltavo.player.ui.common.events.OverlayAction
import com.veltavo.player.ui.common.events.OverlayActionEvent

/** What the user did on the up next card: clicked the end card, closed it, or let the next item play. */
enum class UpNextOverlayInteractionAction : OverlayAction {
    EndCard,
    Cancel,
    PlayNext
}

/** An up next action, reported through the overlay event dispatcher. */
class UpNextOverlayEvent(
    senderOverlayId: String,
    action: UpNextOverlayInteractionAction,
    value: String = "",
) : OverlayActionEvent(senderOverlayId = senderOverlayId, action = action, value = value)
