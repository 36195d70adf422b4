/*
 * Defines the skip actions, intro and recap, and wraps one, with the sender overlay id and a
 * string value, into an OverlayActionEvent.
 */
package com.veltavo.player.skipsection.overlay.events

import com.veltavo.player.ui.common.events.OverlayAction
import com.veltavo.player.ui.common.events.OverlayActionEvent

/**
 * What the user did on the skip-section overlay.
 */
enum class SkipSectionAction : OverlayAction {
    SkipIntro,
    SkipRecap
}

/**
 * A skip-section action, reported through the overlay event dispatcher.
 */
class SkipSectionEvent(
    senderOverlayId: String,
    action: SkipSectionAction,
    value: String
) : OverlayActionEvent(senderOverlayId = senderOverlayId, action = action, value = value)
