/*
 * Extracts the events a scanned transition produced. buildEventStream passes it to concatMap, so
 * each transition's events are emitted in order.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule.Event
import io.reactivex.Observable
import io.reactivex.ObservableSource

internal object PairEffectsSelector : Function1<Pair<SeekState, Observable<out Event>>, ObservableSource<out Event>> {
    override fun invoke(pair: Pair<SeekState, Observable<out Event>>): ObservableSource<out Event> {
        return pair.second
    }
}
