/*
 * Matches the scanned pair in Playing, the state that ends both output streams in
 * buildEventStream.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule.Event
import io.reactivex.Observable

internal object IsStoppedStateFilter : Function1<Pair<SeekState, Observable<out Event>>, Boolean> {
    override fun invoke(pair: Pair<SeekState, Observable<out Event>>): Boolean {
        return pair.first is SeekState.Playing
    }
}
