/*
 * Wraps a platform KeyEvent as an OverlaySource, so key presses on an overlay travel the same
 * event path as actions and closes.
 */
package com.veltavo.player.ui.common.events

import android.view.KeyEvent

/**
 * Interaction sources an overlay can dispatch to the container (published as
 * [OverlaySourceEvent]s to the other overlays).
 */
sealed interface InteractionSource : OverlaySource {
    /**
     * A key event the user gave on an overlay.
     */
    class KeyEventSource(private val event: KeyEvent) : InteractionSource {
        fun keyEvent(): KeyEvent = event
    }
}
