package com.veltavo.player.ui.common.events

import com.veltavo.player.common.events.UiEvent

/**
 * Wraps an [OverlaySource] as a [UiEvent].
 */
class OverlaySourceEvent(val source: OverlaySource) : UiEvent()
