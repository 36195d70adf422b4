package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.UiEvent

/**
 * This event is triggered when [Overlay] is requested to have focus
 * or to release it.
 * @param oldFocusedOverlayId Holds the value of the overlay id that held the focus.
 * @param newFocusedOverlayId Holds the value of the overlay id just requested to take focus.
 */
data class OverlayFocusChangeEvent(
    val oldFocusedOverlayId: String?,
    val newFocusedOverlayId: String?,
) : UiEvent()
