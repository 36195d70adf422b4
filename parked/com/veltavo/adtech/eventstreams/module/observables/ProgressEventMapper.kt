/*
 * Turns a pair of state and player event into a PROGRESS tracking event, one for each heartbeat
 * tick of the progress stream built in buildProgressStream.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.core.modules.events.CoordinatorEventWithStreamState
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.StreamPositionEvent
import com.veltavo.adtech.eventstreams.module.EventStreamsModule.Event
import com.veltavo.adtech.eventstreams.module.helpers.FlaggedNode
import com.veltavo.adtech.eventstreams.schema.EventStreamsAdapter

internal class ProgressEventMapper(private val mapper: FlaggedNode) : Function1<Pair<SeekState, PlayerEvent>, Event> {
    /**
     * The event is cast both to StreamPositionEvent and to CoordinatorEventWithStreamState, which
     * supplies the snapshot. The flag is true in every state except Completed, matching STOP.
     */
    override fun invoke(pair: Pair<SeekState, PlayerEvent>): Event {
        val (state, event) = pair
        return mapper.forContent(
            EventStreamsAdapter.AdBreakChildBuilder.PROGRESS,
            event as StreamPositionEvent,
            (event as CoordinatorEventWithStreamState).snapshot,
            state !is SeekState.Completed
        )
    }
}
