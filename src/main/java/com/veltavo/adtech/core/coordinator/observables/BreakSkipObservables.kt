package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.adskip.AdSkipAction
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.coordinator.helpers.BrainState
import com.veltavo.adtech.core.coordinator.helpers.BrainStateFactory
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * Pairs the pending [AdSkipAction.EmptyAdBreakCouldHavePlayed], if any, with the latest [BrainState].
 */
private typealias BrainStateBreakPair = Pair<AdSkipAction.EmptyAdBreakCouldHavePlayed?, BrainState>

/**
 * The scan seed, with no empty break pending.
 */
private val initialBreakState: BrainStateBreakPair = null to BrainStateFactory.initialState()

/**
 * An observable that returns new brain states with modifications requested by various skipping modules
 *
 * @param brainStateObservable Emits the current [BrainState].
 * @param moduleOutputEvents The output events from a list of modules
 *
 * @return An observable of [BrainState]s with updated [BrainState.timelineEntries]
 */
fun Observable<BrainState>.observeBrainState(
    moduleOutputEvents: Observable<Any>
): Observable<BrainState> =
    Observable.merge<Any>(
        moduleOutputEvents.ofType(AdSkipAction.EmptyAdBreakCouldHavePlayed::class.java),
        this
    )
        .scan(
            initialBreakState,
            BiFunction(::scanBreakState)
        )
        // drop the seed emitted by scan
        .skip(1L)
        .map { it.second }
        .distinctUntilChanged()

/**
 * Folds merged events; anything that is neither type leaves the state unchanged.
 */
private fun scanBreakState(
    breakState: BrainStateBreakPair,
    event: Any
): BrainStateBreakPair =
    when (event) {
        is AdSkipAction.EmptyAdBreakCouldHavePlayed -> event to breakState.second
        is BrainState -> {
            // A pending empty break is resolved only on a play event; other events just refresh
            // the brain state.
            if (event.latestEvent is PlaybackEvent.PlayEvent && breakState.first != null) {
                val matchedBreaks = findMatchingBreaks(breakState.first!!, event)
                // keep the empty break pending while a matched break still lies ahead of the stream position
                val isPastAdBreak = matchedBreaks.any { abn -> abn.position > event.streamPosition }
                // While any matching break is still ahead of the stream position, the brain state
                // passes through unchanged and the empty break stays pending.
                if (isPastAdBreak) {
                    breakState.first to event
                } else {
                    // Once all matches lie at or behind the position, they are prepended to the
                    // entries and the pending break is cleared.
                    null to event.copy(timelineEntries = matchedBreaks + event.timelineEntries)
                }
            } else {
                breakState.first to event
            }
        }
        else -> breakState
    }

/**
 * Returns every ad break node whose index equals the empty break's; an empty list when none match.
 */
private fun findMatchingBreaks(emptyBreak: AdSkipAction.EmptyAdBreakCouldHavePlayed, brainState: BrainState) =
    brainState.timelineState.timelineEntries.mapNotNull { abn ->
        if (abn is TimelineEntry.AdBreakEntry && abn.adBreakIndex == emptyBreak.adBreakIndex) {
            abn
        } else null
    }
