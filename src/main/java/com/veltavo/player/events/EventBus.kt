/*
 * Implementers supply only publishEvent among the publish methods. The other publish routes are
 * default methods that forward to it, so overriding publishEvent changes them all.
 */
package com.veltavo.player.events

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.UiEventListener

/**
 * The player session's event bus: every component publishes its events here and they are
 * dispatched to its typed streams ([PlayerEventObservables]).
 * Publishing through [PlayerEventListener.onEvent] and [publish] is the same as [publishEvent];
 * UI events from overlays come in through [UiEventListener.onUiEvent].
 */
interface EventBus : PlayerEventListener, UiEventListener, PlayerEventObservables {
    fun publishEvent(event: SessionAware)

    fun publish(event: SessionAware) = publishEvent(event)

    /**
     * Overrides PlayerEventListener.onEvent, so components that hold only a listener reach the bus
     * too.
     */
    override fun onEvent(event: SessionAware) = publishEvent(event)
}
