/*
 * Turns the player's Rx event streams into four shared coroutine flows for the pause-ad feature:
 * stream state for ad requests, whether a chapter range is active, the player's pause, seek, scrub
 * and exit state, and overlay dismiss or close actions. Three of the flows follow the same path.
 * The Rx source moves onto a new-thread scheduler, a small private mapper object converts each
 * event, the result is bridged to a Flow, and the flow is shared in overlayScope. The stream-state
 * flow is built by AdRequestPipeline instead, which waits for playback resolution and then emits a
 * Streaming state for each timeline update.
 */
package com.veltavo.adtech.sdk.pauseads.playerservices

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.toFlaggedItem
import com.veltavo.adtech.common.models.Platform
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdEvent
import com.veltavo.adtech.pauseads.domain.interactor.Stream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState
import com.veltavo.adtech.pauseads.domain.interactor.PlayerStateSource
import com.veltavo.adtech.pauseads.domain.interactor.StreamState
import com.veltavo.adtech.pir.services.freewheelIdForDeviceType
import com.veltavo.adtech.sdk.compat.services.playbackStartType
import com.veltavo.adtech.sdk.compat.services.streamType
import com.veltavo.adtech.sdk.pauseads.toAdModel
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState
import com.veltavo.adtech.sdk.playerservices.clientStreamType
import com.veltavo.adtech.sdk.playerservices.observePlayerFlow
import com.veltavo.adtech.sdk.playerservices.playbackId
import com.veltavo.adtech.sdk.playerservices.wallClock
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.ScrubActionEvent
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.Playable
import com.veltavo.player.common.models.timeline.Chapter
import com.veltavo.player.ui.common.events.OverlaySourceEvent
import com.veltavo.player.ui.common.events.OverlaySource

import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.rx2.asFlow

/**
 * Builds every flow when the object is constructed, so the chosen SharingStarted policy decides
 * when upstream work begins. The instance keeps no mutable state of its own.
 */
internal class PauseAdsPlayerStates(
    playerEvents: PlayerEventObservables,
    overlayScope: CoroutineScope,
    sessionStateFlow: Flow<SessionMetadata>,
    deviceType: Platform,
    schedulerProvider: SchedulerProvider = SchedulerProvider.default()
) : PlayerStateSource {

    /**
     * Eagerly starts the pipeline at construction, even with no subscriber yet. No replay count is
     * given, so a subscriber that joins late misses states emitted before it arrived.
     */
    override val pauseAdUpdates: SharedFlow<StreamState> =
        playerEvents.observePlayerFlow<StreamState>(
            schedulerProvider.newThread(),
            AdRequestPipeline(sessionStateFlow, deviceType)::invoke
        )
            .shareIn(
                overlayScope,
                SharingStarted.Eagerly
            )

    /**
     * Emits true when the new active range is a Chapter. distinctUntilChanged means two chapter
     * ranges in a row produce a single true. Lazily starts on the first subscriber and never stops
     * afterwards, and replay 1 hands the last value to each new subscriber.
     */
    override val isPaused: SharedFlow<Boolean> =
        playerEvents.activeRangeChangeObservable
            .observeOn(schedulerProvider.newThread())
            .map(ChapterEventFilter::invoke)
            .distinctUntilChanged()
            .asFlow()
            .buffer(Channel.CONFLATED)
            .shareIn(
                overlayScope,
                SharingStarted.Lazily,
                1
            )

    /**
     * Merges three sources into one state stream. Events that map to absent are dropped by the
     * Present filter, and repeats are suppressed before sharing. WhileSubscribed stops the
     * upstream when the last subscriber leaves, while replay 1 keeps the last state for the next
     * subscriber.
     */
    override val playerStates: SharedFlow<PlayerState> =
        Observable.merge<SessionAware>(
            playerEvents.playbackStateEventsObservable,
            playerEvents.scrubActionEventObservable,
            playerEvents.lifecycleEventObservable
        )
            .observeOn(schedulerProvider.newThread())
            .map(PlayerEventToAdEvent::invoke)
            .ofType<FlaggedItem.Present<PlayerState>>()
            .map(ResultValueExtractor::invoke)
            .distinctUntilChanged()
            .asFlow()
            .buffer(Channel.CONFLATED)
            .shareIn(
                overlayScope,
                SharingStarted.WhileSubscribed(),
                1
            )

    /**
     * Repeats are not deduplicated here, so two Close events in a row both pass unless conflation
     * merges them. With no replay, any action emitted while nobody collects is lost.
     */
    override val playbackPositions: SharedFlow<PauseAdEvent> =
        playerEvents.uiEventObservable
            .observeOn(schedulerProvider.newThread())
            .ofType<OverlaySourceEvent>()
            .map(UiEventToAdAction::invoke)
            .ofType<FlaggedItem.Present<PauseAdEvent>>()
            .map(ResultValueExtractor::invoke)
            .asFlow()
            .buffer(Channel.CONFLATED)
            .shareIn(
                overlayScope,
                SharingStarted.WhileSubscribed()
            )

    private companion object {
        private object PlayerEventToAdEvent {
            operator fun invoke(it: SessionAware): FlaggedItem<PlayerState> {
                // Pausing is reported as a paused state holding the stream and content playheads
                // plus wall-clock time. Stopping the player maps to playing, and the lifecycle
                // stop maps to exiting; every other event yields None.
                val event = when (it) {
                    is PlayerEvent.PlayerPausedEvent -> PlayerState.PausedState(
                        MediaPosition(it.playhead.streamPlayheadMs),
                        MediaPosition(it.playhead.contentPlayheadMs),
                        it.playhead.wallClock().millis
                    )
                    is ScrubActionEvent -> PlayerState.ScrubbingState
                    is PlayerEvent.SeekStartEvent -> PlayerState.SeekingState
                    is PlayerEvent.PlayerStoppedEvent -> PlayerState.PlayingState
                    is LifecycleEvent.OnStopEvent -> PlayerState.ExitingState
                    else -> null
                }

                // A null from the when block becomes an absent FlaggedItem, which the Present
                // filter in playerStates then removes.
                return event.toFlaggedItem()
            }
        }

        private object ChapterEventFilter {
            /**
             * Any range type other than Chapter maps to false, which marks the chapter as ended.
             */
            operator fun invoke(it: ActiveRangeChangeEvent) = it.range is Chapter
        }

        private object UiEventToAdAction {
            operator fun invoke(it: OverlaySourceEvent): FlaggedItem<PauseAdEvent> {
                val overlaySource = it.source
                val action = when (overlaySource) {
                    is OverlaySource.Action -> {
                        // Only payload action code 1 produces Dismiss. Every other code maps to
                        // null and is filtered out downstream.
                        when (overlaySource.payload.action) {
                            1 -> PauseAdEvent.Dismiss
                            else -> null
                        }
                    }
                    is OverlaySource.Close -> {
                        // A Close source maps to Close without looking at any payload.
                        PauseAdEvent.Close
                    }
                    else -> null
                }

                return action.toFlaggedItem()
            }
        }

        private object ResultValueExtractor {
            /**
             * Only receives items that already passed the Present filter, so unwrapping the value
             * cannot hit an absent case.
             */
            operator fun <T : Any> invoke(it: FlaggedItem.Present<T>): T = it.value
        }
    }

    /**
     * Holds the session flow and device type that the per-playback invoke needs beyond the
     * arguments observePlayerFlow supplies.
     */
    private class AdRequestPipeline(
        private val sessionStateFlow: Flow<SessionMetadata>,
        private val deviceType: Platform
    ) {
        /**
         * Passed to observePlayerFlow as a function reference. It writes its states straight into
         * the downstream collector and suspends for as long as the session and timeline flows keep
         * emitting.
         */
        suspend operator fun invoke(
            downstream: FlowCollector<StreamState>,
            contentMetadataEvent: PlayerEvent.ContentMetadataEvent,
            playerResolutionState: Deferred<PlaybackResolutionState>,
            timeline: Flow<TimelineUpdatedEvent>
        ) {
            // A null limitAdTracking is treated as false when deriving the device id.
            fun Platform.getDeviceId(sessionMetadata: SessionMetadata): String? {
                val idfa = sessionMetadata.advertisingId

                return freewheelIdForDeviceType(
                    idfa,
                    this,
                    sessionMetadata.limitAdTracking ?: false
                )
            }

            fun PlayerEvent.PlaybackInfoResolutionEndEvent.getPlayable(): Playable? {
                return playable
            }

            fun PlayerEvent.PlaybackInfoResolutionEndEvent.toPlaybackId(): String {
                return playbackId()
            }

            // Emitted before the await, so subscribers see an initiating state while resolution is
            // still pending.
            downstream.emit(StreamState.StreamInitiating)

            // Suspends until resolution completes. If it is not a success, the method returns and
            // the flow stays at StreamInitiating.
            val playbackResolutionState = playerResolutionState.await()

            if (playbackResolutionState is PlaybackResolutionState.ResolutionSuccessState) {
                val playbackInfoResolutionEndEvent = playbackResolutionState.playbackInfoResolutionEndEvent
                val selectedStream = playbackResolutionState.selectedStream

                // collectLatest cancels the inner timeline collection whenever new session
                // metadata arrives and then restarts it. As a result, each Streaming state is
                // built from the most recent session.
                sessionStateFlow.collectLatest { sessionMetadata: SessionMetadata ->
                    timeline.collect { timelineUpdatedEvent: TimelineUpdatedEvent ->
                        val timelineData = timelineUpdatedEvent.timeline.getData()
                        // The device string joins name and formFactor with no separator. The final
                        // flag is always false here.
                        val freewheelMetadata = Stream.PauseAdMetadata(
                            deviceType.getDeviceId(sessionMetadata),
                            playbackInfoResolutionEndEvent.toPlaybackId(),
                            sessionMetadata.sessionId,
                            contentMetadataEvent.contentMetadata.id,
                            sessionMetadata.advertisingId,
                            "${deviceType.name}${deviceType.formFactor}",
                            sessionMetadata.consentSettings?.iabUsPrivacy,
                            sessionMetadata.limitAdTracking,
                            false
                        )
                        // Picks the first non-linear ad whose type is "pause" or null. For
                        // example, with entries typed "overlay" then "pause", the second entry is
                        // used; if nothing matches, the ad model is null.
                        val pauseAdStream = Stream(
                            timelineData.nonLinearAdData.firstOrNull { it.type == "pause" || it.type == null }?.toAdModel(),
                            freewheelMetadata,
                            playbackInfoResolutionEndEvent.toPlaybackId(),
                            contentMetadataEvent.contentMetadata.playbackStartType(),
                            contentMetadataEvent.contentMetadata.id,
                            selectedStream.streamType(),
                            timelineData.streamProviderSessionId,
                            playbackInfoResolutionEndEvent.getPlayable()?.clientStreamType()
                        )

                        // Emits one Streaming state per timeline update, so every timeline change
                        // republishes the whole Stream.
                        downstream.emit(
                            StreamState.Streaming(
                                stream = pauseAdStream
                            )
                        )
                    }
                }
            } else
                return
        }
    }
}
