/*
 * Tracks the playhead and whether playback is playing or paused by passing adapter events to a
 * PlaybackStateUseCase that starts in the Startup state. Startup waits for a stream info event or
 * a stopped event to fix the initial program date time offset. After that, Paused and Playing
 * reduce each later event into a new immutable state with an updated playhead. Each playhead
 * stored after startup is rebased so that its position is the event's pdt minus that offset, while
 * its pdt is kept.
 */
package com.veltavo.adtech.sdk.compat.adapter.usecases

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.sdk.compat.adapter.AdEventMapper
import com.veltavo.adtech.sdk.compat.adapter.AdEventTransformer
import com.veltavo.adtech.sdk.compat.adapter.Playhead
import com.veltavo.adtech.sdk.compat.adapter.helpers.getEmptyPlayhead
import com.veltavo.adtech.sdk.compat.adapter.helpers.max
import com.veltavo.adtech.sdk.compat.adapter.helpers.toPlayhead
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayheadAwareEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.SessionAware

import io.reactivex.Observable

internal class PlaybackStateTracker(
    mapPlayerAdapterEventsUseCase: AdEventMapper
) : AdEventTransformer {

    /**
     * Every tracker starts in Startup; transitions are driven by reduce.
     */
    private val stateMachine = PlaybackStateUseCase(
        mapPlayerAdapterEventsUseCase,
        PlaybackState.Startup
    )

    /**
     * The with block makes stateMachine the receiver, so its own transformEvents extension runs on
     * this stream.
     */
    override fun Observable<AdEventTransformer.AdapterEvent>.transformEvents(): Observable<PlaybackEvent> =
        with(stateMachine) { this@transformEvents.transformEvents() }

    sealed class PlaybackState : PlaybackStateUseCase.PlaybackState {

        /**
         * initialPdt is set when leaving Startup and is carried unchanged through every later
         * state.
         */
        data class Playing(override val playhead: Playhead, val initialPdt: Duration) : PlaybackState() {
            override val isPlaying = true

            /**
             * Buffering, paused, completed and resumed events switch to Paused, while other player
             * events and progress events stay Playing. Each of them combines the rebased event
             * playhead with the stored one via max, and any other event leaves the state as it is.
             */
            override fun reduce(event: SessionAware): PlaybackState = when (event) {
                is PlayerEvent -> when (event) {
                    is PlayerEvent.PlayerBufferingEvent,
                    is PlayerEvent.PlayerPausedEvent,
                    is PlayerEvent.PlayerCompletedEvent,
                    is PlayerEvent.PlayerResumedEvent -> Paused(
                        playhead.max(
                            event.playhead.toPlayhead().relativeToPdt(initialPdt)
                        ),
                        initialPdt
                    )

                    else -> copy(
                        playhead = playhead.max(
                            event.playhead.toPlayhead().relativeToPdt(initialPdt)
                        )
                    )
                }

                is PlaybackProgressEvent -> copy(
                    playhead = playhead.max(
                        event.playheadData.toPlayhead().relativeToPdt(initialPdt)
                    )
                )

                else -> this
            }
        }

        data object Startup : PlaybackState() {
            /**
             * Startup has no position yet, so it exposes the empty playhead.
             */
            override val playhead: Playhead = getEmptyPlayhead()

            private val defaultInitialPdt: Duration = Duration(0L)

            override fun reduce(event: SessionAware): PlaybackState {
                // Only stream info and stopped events leave Startup, and any other event returns
                // the same object.
                val eventPlayhead = when (event) {
                    is PlayerEvent.StreamInfoEvent -> event.playhead
                    is PlayerEvent.PlayerStoppedEvent -> event.playhead
                    else -> return this
                }

                // The offset is wall clock minus stream position, clamped to zero when the
                // position is ahead. For example, wallClock 10_000 and streamPlayheadMs 4_000 give
                // 6_000, while 5_000 and 8_000 give 0.
                val initialPdt = when (eventPlayhead.streamPlayheadMs > eventPlayhead.wallClock) {
                    true -> Duration(0L)
                    else -> Duration(eventPlayhead.wallClock - eventPlayhead.streamPlayheadMs)
                }

                // The first stored playhead is the converted event playhead as is, without
                // relativeToPdt rebasing.
                return when (event) {
                    // StreamInfoEvent results in Paused and will immediately change to Playing if a PlayerStoppedEvent is received
                    is PlayerEvent.StreamInfoEvent -> Paused(eventPlayhead.toPlayhead(), initialPdt)
                    is PlayerEvent.PlayerStoppedEvent -> Playing(eventPlayhead.toPlayhead(), initialPdt)
                    else -> this
                }
            }
        }

        data class Paused(override val playhead: Playhead, val initialPdt: Duration) : PlaybackState() {
            override fun reduce(event: SessionAware): PlaybackState {
                // Only playhead-aware and progress events can change this state, and any other
                // event returns it unchanged.
                val eventPlayhead = when (event) {
                    is PlayheadAwareEvent -> event.playhead
                    is PlaybackProgressEvent -> event.playheadData
                    else -> return this
                }

                val currentPlayhead = eventPlayhead.toPlayhead()
                // The playhead only moves once the PDT has advanced by more than 3000
                val newPlayhead = when (currentPlayhead.pdtValue - playhead.pdtValue > 3000L) {
                    // For example, with a stored pdtValue of 20_000, an event at 22_500 keeps the
                    // old playhead, while one at 23_500 replaces it with the rebased event
                    // playhead.
                    true -> currentPlayhead.relativeToPdt(initialPdt)
                    else -> playhead
                }

                // A stopped event switches to Playing with the playhead chosen above, and every
                // other playhead event stays Paused.
                return when (event) {
                    is PlayerEvent.PlayerStoppedEvent -> Playing(newPlayhead, initialPdt)
                    else -> copy(playhead = newPlayhead)
                }
            }
        }

        /**
         * Example: a pdtValue of 16_000 with an initialPdt of 6_000 gives a position of 10_000,
         * and pdt is passed through unchanged.
         */
        fun Playhead.relativeToPdt(initialPdt: Duration): Playhead =
            Playhead(MediaPosition(pdtValue - initialPdt.millis), pdt)
    }
}
