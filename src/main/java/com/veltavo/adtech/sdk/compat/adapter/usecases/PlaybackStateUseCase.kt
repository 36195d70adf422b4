/*
 * Tracks whether content is paused, playing or seeking by folding each incoming adapter playback
 * event into an immutable state, and maps each event to a PlaybackEvent carrying the playhead of
 * the state that event produced. transformEvents shares the upstream, runs the events through scan
 * to build states, and zips each state back onto the event that produced it, one for one. The
 * mapping calls come from the AdEventMapper passed in, through delegation. States are data classes
 * whose reduce returns either the same instance or a new state, so the scan accumulator is the
 * only evolving state. Events that map to null are dropped.
 */
package com.veltavo.adtech.sdk.compat.adapter.usecases

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.common.DurationUtils
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.sdk.compat.adapter.AdEventMapper
import com.veltavo.adtech.sdk.compat.adapter.AdEventTransformer
import com.veltavo.adtech.sdk.compat.adapter.AdEventTransformer.AdapterEvent
import com.veltavo.adtech.sdk.compat.adapter.Playhead
import com.veltavo.adtech.sdk.compat.adapter.helpers.fromPlayheadData
import com.veltavo.adtech.sdk.compat.adapter.helpers.getEmptyPlayhead
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayheadAwareEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SelectedAudioTrackChangeEvent
import com.veltavo.player.common.events.SelectedTextTrackChangeEvent
import com.veltavo.player.common.events.SessionAware
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

/**
 * The initial state seeds the scan. By default playback starts Paused at an empty playhead, so
 * progress events are not forwarded until the state becomes Playing.
 */
internal class PlaybackStateUseCase(
    mapPlayerAdapterEventsUseCase: AdEventMapper,
    private val initialState: PlaybackState = AbstractPlaybackState.Paused(
        playhead = getEmptyPlayhead()
    )
) : AdEventTransformer, AdEventMapper by mapPlayerAdapterEventsUseCase {

    sealed interface PlaybackState {
        val playhead: Playhead

        val isPlaying: Boolean
            get() = false

        /**
         * Returns the next state for a session event. Unrecognised events return the same
         * instance, which leaves the state unchanged.
         */
        fun reduce(event: SessionAware): PlaybackState
    }

    /**
     * Marks states that remember where a seek began, so the seek start event can be reported with
     * its origin rather than its destination.
     */
    interface SeekAwareState : PlaybackState {
        val seekOrigin: Playhead
    }

    sealed class AbstractPlaybackState : PlaybackState {
        /**
         * Inside this extension, playhead resolves to the seek event's own playhead data, not to
         * the state's. The destination wall clock is extrapolated by the seek distance. For
         * example, a stream playhead of 10000, a wall clock of 1000000 and an intended position of
         * 40000 give stream position 40000 and pdt fromMillis(1030000).
         */
        protected fun PlayerEvent.SeekStartEvent.seekDestinationPlayhead(): Playhead {
            return Playhead(
                streamPosition = MediaPosition(intendedSeekPosition),
                pdt = DurationUtils.fromMillis(intendedSeekPosition
                    .minus(playhead.streamPlayheadMs)
                    .plus(playhead.wallClock))
            )
        }

        data class Paused(override val playhead: Playhead) :
            AbstractPlaybackState() {
            override fun reduce(event: SessionAware) =
                when (event) {
                    is PlayerEvent.PlayerStoppedEvent -> Playing(playhead)
                    is PlayerEvent.SeekStartEvent -> Seeking(playhead, event.seekDestinationPlayhead())
                    else -> this
                }
        }

        data class Playing(override val playhead: Playhead) :
            AbstractPlaybackState() {

            /**
             * Among the shown states only Playing reports true, and that flag gates the forwarding
             * of progress events.
             */
            override val isPlaying = true

            override fun reduce(event: SessionAware) =
                when (event) {
                    is PlayerEvent -> via(event)
                    is PlaybackProgressEvent -> max(fromPlayheadData(event.playheadData)).withPlayhead()
                    else -> this
                }

            /**
             * The merged playhead is computed before the transition is chosen, so the resulting
             * state carries it. A seek start instead takes its origin from the event's current
             * playhead data.
             */
            private infix fun via(event: PlayerEvent) =
                calculateNewPlayhead(event).let { p ->
                    when (event) {
                        is PlayerEvent.PlayerBufferingEvent,
                        is PlayerEvent.PlayerPausedEvent,
                        is PlayerEvent.PlayerResumedEvent,
                        is PlayerEvent.PlayerCompletedEvent -> Paused(p)
                        is PlayerEvent.SeekStartEvent -> Seeking(
                            max(fromPlayheadData(event.currentPlayheadData)),
                            event.seekDestinationPlayhead()
                        )
                        else -> p.withPlayhead()
                    }
                }

            private fun calculateNewPlayhead(event: PlayheadAwareEvent): Playhead {
                return max(fromPlayheadData(event.playhead))
            }

            /**
             * Merges a reported playhead with the current one through the helper max, current
             * first. Every playhead update while Playing passes through here.
             */
            private fun max(candidate: Playhead): Playhead {
                return com.veltavo.adtech.sdk.compat.adapter.helpers.max(playhead, candidate)
            }

            /**
             * Resolves to Playing's copy, so it wraps the receiving playhead in a new Playing
             * state.
             */
            private fun Playhead.withPlayhead(): Playing {
                return copy(playhead = this)
            }
        }

        data class Seeking(
            override val seekOrigin: Playhead,
            val seekDestination: Playhead
        ) : AbstractPlaybackState(), SeekAwareState {
            /**
             * While seeking, the visible playhead is the destination, so chained seeks and mapped
             * events see where playback is headed.
             */
            override val playhead: Playhead = seekDestination

            override fun reduce(event: SessionAware): AbstractPlaybackState {
                // Shadows the property so the transition below uses either the destination or the
                // reported position. Events that are not player events keep the destination.
                var playhead: Playhead = seekDestination
                if (event is PlayerEvent) {
                    // For example, with a destination at 40000 ms, a reported 40150 ms keeps the
                    // destination, while a reported 12000 ms replaces it.
                    val p = fromPlayheadData(event.playhead)
                    // Take over the reported playhead once it is more than 200 ms away from the seek destination
                    if (p.streamPosition.durationSince(seekDestination.streamPosition).abs() > Duration(200L)) {
                        playhead = p
                    }
                }
                // A new seek during a seek takes this.playhead, the previous destination, as its
                // origin rather than the local value.
                return when (event) {
                    is PlayerEvent.PlayerIdleEvent,
                    is PlayerEvent.StreamInfoEvent,
                    is PlayerEvent.PlayheadUpdateEvent,
                    is PlayerEvent.PlayerBufferingEvent -> Paused(playhead)
                    is PlayerEvent.PlayerStoppedEvent -> Playing(playhead)
                    is PlayerEvent.SeekStartEvent -> Seeking(this.playhead, event.seekDestinationPlayhead())
                    else -> this
                }
            }
        }
    }

    /**
     * scan emits its seed before any event, so skip(1) drops it and the nth event is zipped with
     * the state after the nth reduce. A SeekStartEvent is mapped with the seek origin when the
     * state tracks one, and progress events are mapped only while Playing. Results are wrapped as
     * flagged items, and only Present ones are unwrapped, since RxJava streams cannot carry null.
     */
    override fun Observable<AdapterEvent>.transformEvents(): Observable<PlaybackEvent> {
        // Sharing subscribes upstream once for both the event branch and the scan branch, so each
        // branch sees each event once and the zip stays aligned.
        val shared = share()
        // Pair each event with the state that resulted from it
        return shared.zipWith(
            shared.scan(
                initialState,
            ) { last: PlaybackState, event: AdapterEvent ->
                when (event) {
                    is AdapterEvent.Playback -> last.reduce(event.event)
                    else -> last
                }
            }
                .skip(1),
        ) { playerSdkEvent: AdapterEvent, mostRecentState: PlaybackState ->
            when (playerSdkEvent) {
                is AdapterEvent.Playback ->
                    when (val sessionEvent = playerSdkEvent.event) {
                        is PlayerEvent.SeekStartEvent ->
                            sessionEvent.mapVideoEvent(
                                playhead = (mostRecentState as? SeekAwareState)?.seekOrigin
                                    ?: mostRecentState.playhead
                            )
                        is PlayerEvent ->
                            sessionEvent.mapVideoEvent(
                                playhead = mostRecentState.playhead,
                            )

                        is PlaybackProgressEvent ->
                            sessionEvent.takeIf { mostRecentState.isPlaying }
                                ?.mapContentEvent(
                                    playhead = mostRecentState.playhead,
                                )

                        is SelectedTextTrackChangeEvent ->
                            sessionEvent.mapPlaybackState(
                                playhead = mostRecentState.playhead,
                            )
                        is SelectedAudioTrackChangeEvent ->
                            sessionEvent.mapAdEvent(
                                playhead = mostRecentState.playhead,
                            )
                        is CastSessionStateEvent.CastSessionStartingEvent ->
                            sessionEvent.mapAdBreakEvent(
                                playhead = mostRecentState.playhead,
                            )
                        else -> null
                    }

                is AdapterEvent.SeekRequestEvent ->
                    playerSdkEvent.seekRequest.mapSeekRequest(
                        playhead = mostRecentState.playhead,
                    )
                is AdEventTransformer.AdapterEvent.AdClick ->
                    mapPlayheadEvent(playhead = mostRecentState.playhead)
            }.toFlaggedItem()
        }.ofType<FlaggedItem.Present<PlaybackEvent>>()
            .map { it.value }
    }
}
