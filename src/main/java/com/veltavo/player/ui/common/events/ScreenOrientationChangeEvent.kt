/*
 * Reports a screen orientation mode as a raw Int in a UiEvent.
 */
package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.UiEvent

data class ScreenOrientationChangeEvent(val mode: Int) : UiEvent()
