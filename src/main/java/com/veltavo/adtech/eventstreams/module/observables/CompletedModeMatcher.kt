/*
 * Tells whether a scanned (mode, events) state has reached Completed. The takeUntil in
 * buildProgressStream emits that matching state and then ends the scan.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.observables.SeekState as PlaybackMode
import io.reactivex.Observable

internal val CompletedModeMatcher =
    { (mode, _): Pair<PlaybackMode, Observable<out EventStreamsModule.Event>> -> mode == PlaybackMode.Completed }
