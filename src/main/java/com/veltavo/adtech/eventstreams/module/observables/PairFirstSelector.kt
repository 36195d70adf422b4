/*
 * Takes the mode from a scanned (mode, events) state. buildProgressStream builds the mode stream
 * for the heartbeat from it.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.observables.SeekState as PlaybackMode
import io.reactivex.Observable

internal val PairFirstSelector =
    { (first, _): Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> -> first }
