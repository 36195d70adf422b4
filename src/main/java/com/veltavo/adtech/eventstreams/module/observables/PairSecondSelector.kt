/*
 * Takes the event batch from a scanned (mode, events) state, which the concatMap in
 * buildProgressStream emits in scan order.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.observables.SeekState as PlaybackMode
import io.reactivex.Observable

internal val PairSecondSelector =
    { (_, second): Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> -> second }
