/*
 * Pairs the latest timeline with the latest trigger-time cutoff as a TimelineState, emitting
 * whenever either stream changes.
 */
package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.core.coordinator.helpers.TimelineState
import com.veltavo.adtech.core.models.timeline.Timeline2 as Timeline
import com.veltavo.adtech.core.modules.events.TriggerTimeCutoff
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

internal fun Observable<Timeline>.observeTimelineState(
    triggerTimeCutoffObservable: Observable<TriggerTimeCutoff>
): Observable<TimelineState> {
    // Empty seeds let combineLatest emit immediately instead of waiting for both sources.
    return Observable.combineLatest(
        startWith(Timeline.empty()),
        triggerTimeCutoffObservable.startWith(TriggerTimeCutoff.empty()),
        BiFunction(::TimelineStateImpl)
    )
}
