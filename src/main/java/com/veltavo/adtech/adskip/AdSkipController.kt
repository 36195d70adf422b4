/*
 * The controller turns the coordinator's event stream into skip actions, with a fresh rule set for
 * each subscription. AdBreakState is reset on LoadedMetadata, updated when a pod starts and ends,
 * and read on seek requests. A seek held back for an unwatched break is stored and released when
 * that break ends. A skip's trigger cap is parked until the next PlayheadSeeked, so these events
 * must arrive in that order.
 */
package com.veltavo.adtech.adskip

import com.veltavo.adtech.adskip.AdBreakCalculator.createSkipAction
import com.veltavo.adtech.adskip.AdBreakCalculator.findAdBreakAt
import com.veltavo.adtech.adskip.AdBreakCalculator.findChapterStartAfterAdBreak
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.hasNonZeroDuration
import com.veltavo.adtech.core.models.timeline.TimelineEntry
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayheadEvents
import io.reactivex.Observable
import timber.log.Timber

/**
 * The ad skip rules as a module: it follows the ad breaks of the loaded stream and which of them
 * were watched, and answers each seek request of a VOD stream with the seek to make:
 * - into a watched break: over it, to the chapter after it ([AdSkipAction.SeekToSkipAdBreak]);
 * - into an unwatched break: back to its start ([AdSkipAction.SeekToReturn]);
 * - forward over unwatched breaks: to the start of the last one ([AdSkipAction.SeekToForceWatchAdBreak]),
 *   then on to the asked position once it was watched; an empty break passed over is reported
 *   ([AdSkipAction.EmptyAdBreakCouldHavePlayed]) and counts as watched;
 * - anywhere else (and on other stream types): where asked ([AdSkipAction.SeekToAllowed]).
 *
 * @param isStateLoggingEnabled logs the ad break state after each change
 */
class AdSkipController(
    private val coordinator: CoordinatorApi,
    private val isStateLoggingEnabled: Boolean
) : ModuleSource<Any> {

    /**
     * Lets the coordinator build the controller itself, handing in its own API.
     */
    class Factory(private val isStateLoggingEnabled: Boolean) : ModuleSource.ModuleFactory {
        override fun create(coordinatorApi: CoordinatorApi): ModuleSource<Any> =
            AdSkipController(coordinatorApi, isStateLoggingEnabled)
    }

    /**
     * defer gives each subscriber its own Rules and AdBreakState, so two subscriptions never share
     * watched breaks or a pending seek.
     */
    override fun create(): Observable<Any> = Observable.defer {
        val rules = Rules(AdBreakState())
        // concatMapIterable emits each event's action list in order, so one seek can yield several
        // actions, such as a skip action followed by its seek.
        coordinator.observeEvents().concatMapIterable { rules.onEvent(it) }
    }

    private inner class Rules(private val state: AdBreakState) {
        /** The cap to set once a skip's seek has landed. */
        private var capAfterSeek: AdSkipAction.TriggerTimeCapAfterSeeked? = null

        /**
         * Unhandled events return early and skip the state log; handled events return their
         * actions, which may be an empty list.
         */
        fun onEvent(event: PlayerEvent): List<Any> {
            val actions: List<Any> = when (event) {
                is LoadedMetadata -> {
                    load(event)
                    emptyList()
                }
                is AdBreakEvent.AdPodStarted -> {
                    // Only recorded here; watched clears it when the pod ends.
                    state.slotBeingWatched = event.adBreakIndex
                    emptyList()
                }
                is AdBreakEvent.AdPodEnded -> watched(event.adBreak, event.adBreakIndex)
                is PlayerEvent.SeekRequest -> seek(event.position, event.destination)
                is PlayheadEvents.PlayheadSeeked -> listOfNotNull(capAfterSeek).also { capAfterSeek = null }
                else -> return emptyList()
            }
            if (isStateLoggingEnabled) Timber.d("Ad skip state after ${event.name}: $state")
            return actions
        }

        private fun load(metadata: LoadedMetadata) {
            // A missing playback response gives empty breaks and entries, so every later VOD seek
            // is allowed.
            val entries = metadata.playbackResponse?.entries.orEmpty()
            state.streamType = metadata.streamType
            state.allAdBreaks = metadata.playbackResponse?.adBreaks.orEmpty()
            state.adBreakTimelineEntries = entries.filterIsInstance<TimelineEntry.AdBreakEntry>()
            state.chapterTimelineEntries = entries.filterIsInstance<TimelineEntry.ContentItem>()
            // A new load forgets all watched breaks, any pending seek and any parked cap, so a
            // reload starts over.
            state.watchedAdBreakIds = mutableSetOf()
            state.watchedSlots = mutableSetOf()
            state.slotBeingWatched = null
            state.desiredSeekTime = null
            capAfterSeek = null
        }

        /** A break was played through; a seek held back for it goes on now. */
        private fun watched(adBreak: AdBreak, adBreakIndex: Int): List<Any> {
            state.watchedAdBreakIds.add(adBreak.id)
            state.watchedSlots.add(adBreakIndex)
            state.slotBeingWatched = null
            // With no held-back seek, the end of a pod emits nothing; otherwise the stored
            // destination is released once and then cleared.
            val desired = state.desiredSeekTime ?: return emptyList()
            state.desiredSeekTime = null
            return listOf(AdSkipAction.SeekToAllowed(desired))
        }

        private fun seek(position: MediaPosition, destination: MediaPosition): List<Any> {
            // Any earlier held-back seek is dropped, so the newest request wins.
            state.desiredSeekTime = null
            if (state.streamType != StreamType.VOD) return listOf(AdSkipAction.SeekToAllowed(destination))

            val breakAtDestination = state.allAdBreaks.findAdBreakAt(destination)
            if (breakAtDestination != null) {
                // Example: with a break from 60 s to 90 s, a seek to 70 s skips past the break if
                // it was watched, and otherwise returns to 60 s.
                return if (breakAtDestination.id in state.watchedAdBreakIds) {
                    skip(breakAtDestination)
                } else {
                    listOf(AdSkipAction.SeekToReturn(breakAtDestination.startPosition))
                }
            }

            // Breaks that start at or after the current position and before the destination count
            // as passed. Of the unwatched ones, the last in list order is picked; with a list
            // sorted by start, a seek from 0 to 600 s over unwatched breaks at 120 s and 300 s
            // forces the break at 300 s.
            val passedBreak = state.allAdBreaks
                .filter { it.startPosition >= position && it.startPosition < destination }
                .lastOrNull { it.id !in state.watchedAdBreakIds }
                ?: return listOf(AdSkipAction.SeekToAllowed(destination))

            // An empty break is counted as watched at once and reported, not forced; the seek then
            // goes through.
            if (!hasNonZeroDuration(passedBreak)) {
                val adBreakIndex = state.allAdBreaks.indexOf(passedBreak)
                state.watchedAdBreakIds.add(passedBreak.id)
                state.watchedSlots.add(adBreakIndex)
                return listOf(
                    AdSkipAction.EmptyAdBreakCouldHavePlayed(adBreakIndex),
                    AdSkipAction.SeekToAllowed(destination)
                )
            }
            // Stored so that watched releases the original destination once the forced break ends.
            state.desiredSeekTime = destination
            return listOf(AdSkipAction.SeekToForceWatchAdBreak(passedBreak.startPosition, triggerTimeCap = null))
        }

        /** Over a watched break: entries up to the chapter end before it may trigger while seeking. */
        private fun skip(adBreak: AdBreak): List<Any> {
            val nextChapterStart = adBreak.findChapterStartAfterAdBreak(state)
            val skipAction = adBreak.createSkipAction(nextChapterStart, state)
            // The cap for after the seek is parked rather than emitted and goes out with the next
            // PlayheadSeeked; the cap for during the seek rides on the seek action itself.
            capAfterSeek = AdSkipAction.TriggerTimeCapAfterSeeked(skipAction.triggerTimeCapAfterSeeking)
            return listOf(
                skipAction,
                AdSkipAction.SeekToSkipAdBreak(skipAction.positionToSeekTo).apply { triggerTimeCap = skipAction.triggerTimeCap }
            )
        }
    }
}
