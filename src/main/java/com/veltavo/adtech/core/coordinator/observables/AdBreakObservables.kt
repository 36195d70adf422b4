/*
 * Turns coordinator states into AdBreakWillStart player events. States carrying a seeking event
 * are dropped. Consecutive states with the same ad break are collapsed unless the newer one
 * carries a seeked event. Each state that survives and has an ad break node and a non-exiting
 * player state becomes an event built from the break and the state's stream position and info.
 * Other states map to null and are filtered out after toFlaggedItem wraps them.
 */
package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.common.FlaggedItem.Present as Some
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.SeekedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.SeekingEvent
import com.veltavo.adtech.core.coordinator.helpers.BrainState
import com.veltavo.adtech.core.modules.events.AdBreakEvent.AdBreakWillStart
import com.veltavo.adtech.core.modules.events.AdBreakEventData
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerState.ExitingState
import com.veltavo.adtech.core.modules.events.StreamEventData
import io.reactivex.Observable
import io.reactivex.functions.BiPredicate
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.ofType

/**
 * Example: states with breaks null, X, X (seeked), X give events for the second and third only. If
 * X first appears while exiting, it maps to null, and the next plain X is still suppressed as
 * unchanged.
 */
internal fun Observable<BrainState>.createAdBreakStream(
    coordinatorEventData: CoordinatorEventData
): Observable<PlayerEvent> =
    filter(StreamStateFilter)
        .distinctUntilChanged(AdBreakComparator)
        .map { streamState ->
            (
                streamState
                    .adBreakNode
                    ?.let { adBreakNode ->
                        when (streamState.playerState) {
                            is ExitingState -> null
                            else -> AdBreakWillStart(
                                data = AdBreakEventData(
                                    coordinatorEventData = coordinatorEventData,
                                    adBreak = adBreakNode.adBreak,
                                    adsTotalInBreak = adBreakNode.adBreak.ads.size,
                                    adBreakIndex = adBreakNode.adBreakIndex,
                                    duration = adBreakNode.adBreak.duration
                                ),
                                streamEventData = StreamEventData(
                                    timestamp = streamState.streamPosition,
                                    streamInfo = streamState.streamInfo
                                )
                            )
                        }
                    }
            ).toFlaggedItem()
        }
        .ofType<Some<PlayerEvent>>()
        .map(AdBreakExtractor)

private object StreamStateFilter : Predicate<BrainState> {

    override fun test(it: BrainState): Boolean = it.playbackEvent !is SeekingEvent
}

private object AdBreakComparator : BiPredicate<BrainState, BrainState> {

    /**
     * RxJava passes the previously emitted state as a and the new one as b; true means equal, so b
     * is dropped.
     */
    override fun test(a: BrainState, b: BrainState): Boolean {
        // A finished seek always counts as a change, so the same break is announced again after
        // seeking.
        if (b.playbackEvent is SeekedEvent) {
            return false
        }

        return a.adBreakNode?.adBreak == b.adBreakNode?.adBreak
    }
}

private object AdBreakExtractor : Function<Some<PlayerEvent>, PlayerEvent> {

    override fun apply(it: Some<PlayerEvent>): PlayerEvent = it.value
}
