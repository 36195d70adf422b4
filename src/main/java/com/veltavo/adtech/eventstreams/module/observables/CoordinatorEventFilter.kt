/*
 * Admits only events that are both PositionedEvent and CoordinatorEvent, which the heartbeat
 * path's later casts depend on.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.CoordinatorEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PositionedEvent

internal val CoordinatorEventFilter =
    { event: PlayerEvent -> event is PositionedEvent && event is CoordinatorEvent }
