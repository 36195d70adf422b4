package com.veltavo.player.common.events

/**
 * Listener that can be set on the player for receipt of [UiEvent]s.
 */
interface UiEventListener {

    /**
     * Invoked when a [UiEvent] is received by the player.
     *
     * @param uiEvent The [UiEvent] that was received.
     */
    fun onUiEvent(uiEvent: UiEvent): Unit
}
