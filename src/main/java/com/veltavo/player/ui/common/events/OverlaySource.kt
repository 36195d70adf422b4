/*
 * Open set of interaction origins: Action carries an Int control code in its payload, while Close
 * is a single object with no data, so every close compares equal.
 */
package com.veltavo.player.ui.common.events

/**
 * The origin of a user interaction an overlay reports to the container, published to the player's
 * UI events as an [OverlaySourceEvent].
 */
interface OverlaySource {
    /** A control of an overlay was used; [Payload.action] says which one. */
    data class Action(val payload: Payload) : OverlaySource {
        data class Payload(val action: Int)
    }

    /** An overlay was closed by the user. */
    data object Close : OverlaySource
}
