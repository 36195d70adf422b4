/*
 * Extracts the state from a scanned pair. buildEventStream maps its shared scan through it to get
 * the state stream.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule.Event
import io.reactivex.Observable

object PairStateSelector : Function1<Pair<SeekState, Observable<out Event>>, SeekState> {
    override fun invoke(pair: Pair<SeekState, Observable<out Event>>): SeekState {
        return pair.first
    }
}
