/*
 * Accepts player events that are both a PlaybackSnapshot and a StreamPositionEvent;
 * buildProgressStream samples only these.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.PlaybackSnapshot
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.StreamPositionEvent

internal object ContentStreamEventFilter : Function1<PlayerEvent, Boolean> {
    override fun invoke(playerEvent: PlayerEvent): Boolean {
        return playerEvent is PlaybackSnapshot && playerEvent is StreamPositionEvent
    }
}
