/*
 * Tests a scanned pair of state and events, ignoring the events.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule.Event
import io.reactivex.Observable

/**
 * True for the Idle state.
 */
internal object IsIdleStateFilter : Function1<Pair<SeekState, Observable<out Event>>, Boolean> {
    /**
     * Uses equality, not a type check, against SeekState.Idle.
     */
    override fun invoke(pair: Pair<SeekState, Observable<out Event>>): Boolean {
        return pair.first == SeekState.Idle
    }
}
