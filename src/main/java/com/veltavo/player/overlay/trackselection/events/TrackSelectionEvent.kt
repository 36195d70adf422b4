/*
 * Defines the track selection actions and wraps one, with the sender overlay id and a string
 * value, into an OverlayActionEvent.
 */
package com.veltavo.player.overlay.trackselection.events

import com.veltavo.player.ui.common.events.OverlayAction
import com.veltavo.player.ui.common.events.OverlayActionEvent

/**
 * What the user did on the track selection overlay.
 */
enum class TrackSelectionAction : OverlayAction {
    SelectAudioTrack,
    SelectTextTrack,
    /**
     * ResetSelection still carries a value string, because every event takes one.
     */
    ResetSelection
}

/**
 * A track selection action, reported through the overlay event dispatcher.
 */
class TrackSelectionEvent(
    senderOverlayId: String,
    action: TrackSelectionAction,
    value: String
) : OverlayActionEvent(senderOverlayId = senderOverlayId, action = action, value = value)
