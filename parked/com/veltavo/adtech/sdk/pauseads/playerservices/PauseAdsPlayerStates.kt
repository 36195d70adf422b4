package com.veltavo.adtech.sdk.pauseads.playerservices

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.Option
import com.veltavo.adtech.common.SchedulerProvider2 as SchedulerProvider
import com.veltavo.adtech.common.toOption
import com.veltavo.adtech.common.models.PlatformType
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdEvent
import com.veltavo.adtech.pauseads.domain.interactor.PauseAdStream
import com.veltavo.adtech.pauseads.domain.interactor.PlayerState
import com.veltavo.adtech.pauseads.domain.interactor.PlayerStateSource
import com.veltavo.adtech.pauseads.domain.interactor.StreamState
import com.veltavo.adtech.pir.services.freewheelIdForDeviceType
import com.veltavo.adtech.sdk.compat.services.toPlaybackStartType
import com.veltavo.adtech.sdk.compat.services.toStreamType
import com.veltavo.adtech.sdk.pauseads.toAdModel
import com.veltavo.adtech.sdk.playerservices.PlaybackResolutionState
import com.veltavo.adtech.sdk.playerservices.getClientStreamType
import com.veltavo.adtech.sdk.playerservices.observePlayerFlow
import com.veltavo.adtech.sdk.playerservices.playbackId
import com.veltavo.adtech.sdk.playerservices.wallClock
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.BaseEvent
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.PlayerStoppedEvent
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

internal class PauseAdsPlayerStates(
    playerEvents: PlayerEventObservables,
    overlayScope: CoroutineScope,
    sessionStateFlow: Flow<SessionMetadata>,
    deviceType: PlatformType,
    schedulerProvider: SchedulerProvider = SchedulerProvider.default()
) : PlayerStateSource {

    /**
     * Shared eagerly, so ad loading starts with the scope and does not wait for a subscriber; a
     * late subscriber sees no replay, because no replay count is given.
     */
    override val adLoadState: SharedFlow<StreamState> =
        playerEvents.observePlayerFlow<StreamState, PlayerEvent.ContentMetadataEvent>(
            schedulerProvider.newThread(),
            AdRequestPipeline(sessionStateFlow, deviceType)::invoke
        )
            .shareIn(
                overlayScope,
                SharingStarted.Eagerly
            )

    /**
     * True while the active range is a chapter. Repeats are dropped, and the conflated buffer
     * keeps only the newest value for slow collectors; the last value is replayed to new
     * subscribers.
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
     * Playback, scrub and lifecycle events are merged into one ordered stream of player states.
     * Events with no mapping are dropped, consecutive duplicates are dropped, and the last state
     * is replayed to new subscribers.
     */
    override val playbackEvents: SharedFlow<PlayerState> =
        Observable.merge<BaseEvent>(
            playerEvents.playbackStateEventsObservable,
            playerEvents.scrubActionEventObservable,
            playerEvents.lifecycleEventObservable
        )
            .observeOn(schedulerProvider.newThread())
            .map(PlayerEventToAdEvent::invoke)
            .ofType<Option.Some<PlayerState>>()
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
     * Only overlay actions that map to a pause-ad event pass. With no replay and conflation, a
     * collector that falls behind may miss intermediate events.
     */
    override val playbackPositions: SharedFlow<PauseAdEvent> =
        playerEvents.uiEventObservable
            .observeOn(schedulerProvider.newThread())
            .ofType<OverlaySourceEvent>()
            .map(UiEventToAdAction::invoke)
            .ofType<Option.Some<PauseAdEvent>>()
            .map(ResultValueExtractor::invoke)
            .asFlow()
            .buffer(Channel.CONFLATED)
            .shareIn(
                overlayScope,
                SharingStarted.WhileSubscribed()
            )

    private companion object {
        private object PlayerEventToAdEvent {
            operator fun invoke(it: BaseEvent): Option<PlayerState> {
                // Buffering is reported as a paused state holding the stream and content playheads
                // plus wall-clock time. Stopping the player maps to playing, and the lifecycle
                // stop maps to exiting; every other event yields None.
                val event = when (it) {
                    is PlayerEvent.PlayerBufferingEvent -> PlayerState.PausedState(
                        MediaPosition(it.playhead.streamPlayheadMs),
                        MediaPosition(it.playhead.contentPlayheadMs),
                        it.playhead.wallClock()
                    )
                    is PlayerEvent.ScrubActionEvent -> PlayerState.ScrubbingState
                    is PlayerEvent.SeekStartEvent -> PlayerState.SeekingState
                    is PlayerStoppedEvent -> PlayerState.PlayingState
                    is LifecycleEvent.OnStopEvent -> PlayerState.ExitingState
                    else -> null
                }

                return event.toOption()
            }
        }

        private object ChapterEventFilter {
            operator fun invoke(it: ActiveRangeChangeEvent) = it.range is Chapter
        }

        private object UiEventToAdAction {
            operator fun invoke(it: OverlaySourceEvent): Option<PauseAdEvent> {
                val overlaySource = it.source
                val action = when (overlaySource) {
                    is OverlaySource.Action -> {
                        // Only action payload 1 maps to Dismiss; other action codes yield None.
                        when (overlaySource.payload.action) {
                            1 -> PauseAdEvent.Dismiss
                            else -> null
                        }
                    }
                    is OverlaySource.Close -> {
                        PauseAdEvent.Close
                    }
                    else -> null
                }

                return action.toOption()
            }
        }

        // Used after ofType filters down to Some, so every remaining item always carries a value.
        private object ResultValueExtractor {
            operator fun <T : Any> invoke(it: Option.Some<T>): T = it.value
        }
    }

    private class AdRequestPipeline(
        private val sessionStateFlow: Flow<SessionMetadata>,
        private val deviceType: PlatformType
    ) {
        suspend operator fun invoke(
            downstream: FlowCollector<StreamState>,
            contentMetadataEvent: PlayerEvent.ContentMetadataEvent,
            playerResolutionState: Deferred<PlaybackResolutionState>,
            timeline: Flow<TimelineUpdatedEvent>
        ) {
            // The ID comes from the session device ID, this platform type and the
            // limited-ad-tracking flag, with a missing flag treated as false.
            fun PlatformType.getDeviceId(sessionMetadata: SessionMetadata): String {
                val idfa = sessionMetadata.deviceId

                return freewheelIdForDeviceType(
                    idfa,
                    this,
                    sessionMetadata.isLimitedAdTracking ?: false
                )
            }

            fun PlayerEvent.PlaybackInfoResolutionEndEvent.getPlayable(): Playable? {
                return playable
            }

            fun PlayerEvent.PlaybackInfoResolutionEndEvent.toPlaybackId(): String {
                return playbackId()
            }

            // StreamInitiating goes out before the resolution is awaited, so subscribers see a
            // state change as soon as content metadata arrives, even if resolution later fails.
            downstream.emit(StreamState.StreamInitiating)

            val playbackResolutionState = playerResolutionState.await()

            // Only a successful resolution leads on to Streaming; any other resolution state ends
            // the pipeline right after StreamInitiating has been emitted.
            if (playbackResolutionState is PlaybackResolutionState.ResolutionSuccessState) {
                val playbackInfoResolutionEndEvent = playbackResolutionState.playbackInfoResolutionEndEvent
                val selectedStream = playbackResolutionState.selectedStream

                // collectLatest cancels the timeline collection whenever new session metadata
                // arrives, so each Streaming state is always built from the latest session; the
                // timeline is then collected again from the start for that session.
                sessionStateFlow.collectLatest { sessionMetadata: SessionMetadata ->
                    timeline.collect { timelineUpdatedEvent: TimelineUpdatedEvent ->
                        val timelineData = timelineUpdatedEvent.timeline.getData()
                        // The platform string is the platform name directly followed by the form
                        // factor, with no separator between them.
                        val freewheelMetadata = PauseAdStream.PauseAdMetadata(
                            deviceType.getDeviceId(sessionMetadata),
                            playbackInfoResolutionEndEvent.toPlaybackId(),
                            sessionMetadata.sessionId,
                            contentMetadataEvent.contentMetadata.id,
                            sessionMetadata.deviceId,
                            "${deviceType.platformName}${deviceType.formFactor}",
                            sessionMetadata.consentSettings?.iabUsPrivacy,
                            sessionMetadata.isLimitedAdTracking,
                            false
                        )
                        // The first non-linear ad whose type is "pause" or has no type is used; if
                        // none matches, the stream carries no ad model.
                        val pauseAdStream = PauseAdStream(
                            timelineData.nonLinearAdData.firstOrNull { it.type == "pause" || it.type == null }?.toAdModel(),
                            freewheelMetadata,
                            playbackInfoResolutionEndEvent.toPlaybackId(),
                            toPlaybackStartType(contentMetadataEvent.contentMetadata),
                            contentMetadataEvent.contentMetadata.id,
                            toStreamType(selectedStream),
                            timelineData.streamProviderSessionId,
                            playbackInfoResolutionEndEvent.getPlayable()?.let { getClientStreamType(it) }
                        )

                        downstream.emit(
                            StreamState.Streaming(
                                pauseAdStream = pauseAdStream
                            )
                        )
                    }
                }
            } else
                return
        }
    }
}
