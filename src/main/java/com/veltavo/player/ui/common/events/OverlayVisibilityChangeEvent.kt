/*
 * Reports an overlay's visibility by id; equality compares both fields.
 */
package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.UiEvent

data class OverlayVisibilityChangeEvent(val overlayId: String, val visible: Boolean) : UiEvent()
