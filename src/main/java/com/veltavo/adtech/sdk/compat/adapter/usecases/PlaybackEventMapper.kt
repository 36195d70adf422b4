/*
 * Turns a player's session-aware event stream into the startup sequence of playback events. The
 * first content metadata event yields seek and timeline events, and one session-start event
 * follows once metadata, timelines and stream info have each arrived. Error events are mapped as
 * they come, and an exit event is emitted if the player resumes or is destroyed before the session
 * starts. All mapping calls are delegated to the injected AdEventMapper and
 * PlaybackResponseAdapter, and the merged output ends right after the first ExitEvent or
 * LoadedMetadataEvent.
 */
package com.veltavo.adtech.sdk.compat.adapter.usecases

import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.sdk.compat.adapter.AdEventMapper
import com.veltavo.adtech.sdk.compat.adapter.PlaybackResponseAdapter
import com.veltavo.adtech.sdk.compat.adapter.StreamStartupEventsUseCase
import com.veltavo.adtech.sdk.compat.adapter.helpers.getEmptyPlayhead
import com.veltavo.adtech.sdk.compat.PlaybackInfoTimelines
import com.veltavo.player.common.events.LifecycleEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.StreamMode

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.toFlaggedItem
import io.reactivex.Observable
import io.reactivex.functions.Function3
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.ofType

/**
 * Both interfaces are implemented by delegation, so mapSessionStart, adaptPlaybackResponse and the
 * map calls inside the extension resolve to the two constructor arguments.
 */
internal class PlaybackEventMapper(
    private val mapPlayerAdapterEventsUseCase: AdEventMapper,
    private val adjustInitialTimelineStartForLiveUseCase: PlaybackResponseAdapter
) : StreamStartupEventsUseCase, AdEventMapper by mapPlayerAdapterEventsUseCase, PlaybackResponseAdapter by adjustInitialTimelineStartForLiveUseCase {
    override fun Observable<SessionAware>.observeStreamStartupEvents(
        playbackInfoTimelinesObservable: Observable<PlaybackInfoTimelines>
    ): Observable<PlaybackEvent> {
        // Several chains below subscribe to the events, and sharing gives them one upstream
        // subscription instead of one each.
        val sharedEvents = share()

        // Only the first metadata event counts, and sharing it lets the request emission and the
        // zip both use that same single event.
        val timelineRequest = sharedEvents.ofType<PlayerEvent.ContentMetadataEvent>()
            .take(1)
            .share()

        val timelineRequestObservables = timelineRequest
            .flatMap {
                Observable.just(
                    it.mapSeekEvent(),
                    it.mapTimelineEvent()
                )
            }

        val initialStreamInfo = sharedEvents.ofType<PlayerEvent.StreamInfoEvent>()
            .take(1)

        val timeline = playbackInfoTimelinesObservable
            .take(1)

        // zip fires once one item from each of the three sources has arrived, in any order; if any
        // of them never emits, no session-start event is produced and exit events stay live.
        val sessionStartedObservable = Observable.zip(
            timelineRequest,
            timeline,
            initialStreamInfo,
            Function3 { request: PlayerEvent.ContentMetadataEvent,
                        playbackInfoTimelines: PlaybackInfoTimelines,
                        event: PlayerEvent.StreamInfoEvent ->

                val playbackResponse =
                    if (event.streamInfo.type == StreamInfo.Type.PRIMARY) {
                        playbackInfoTimelines.primaryTimeline
                    } else {
                        playbackInfoTimelines.fallbackTimeline
                    }

                val adjustedTimeline =
                    if (playbackResponse != null && event.streamInfo.streamMode != StreamMode.Vod) {
                        adaptPlaybackResponse(
                            playbackResponse,
                            event
                        )
                    } else {
                        playbackResponse
                    }

                mapSessionStart(
                    request.contentMetadata,
                    playbackInfoTimelines.playable,
                    event.streamInfo,
                    adjustedTimeline
                )
            }
        ).take(1).share()

        val errorEvents = sharedEvents.ofType<PlayerEvent.ErrorEvent>()
            .map { it.mapVideoEvent(getEmptyPlayhead()).toFlaggedItem() }
            .ofType<FlaggedItem.Present<PlaybackEvent>>()
            .map { it.value }
        // An exit is emitted only for the first resume or destroy event that comes before the
        // session start, because takeUntil cancels this branch once that event is emitted.
        val exitEvents = sharedEvents.filter {
            it is PlayerEvent.PlayerResumedEvent || it is LifecycleEvent.OnDestroyEvent
        }
            .take(1)
            .takeUntil(sessionStartedObservable)
            .map {
                // The exit takes its position and pdt from the empty playhead, not from the event
                // that triggered it.
                val playhead = getEmptyPlayhead()
                PlaybackEvent.ExitEvent(playhead.streamPosition, playhead.pdt)
            }

        // The predicate form of takeUntil emits the matching ExitEvent or LoadedMetadataEvent
        // itself and then completes, which disposes every merged branch.
        return Observable.merge(
            timelineRequestObservables,
            sessionStartedObservable,
            errorEvents,
            exitEvents,
        ).takeUntil(Predicate { it is PlaybackEvent.ExitEvent || it is PlaybackEvent.LoadedMetadataEvent })
    }
}
