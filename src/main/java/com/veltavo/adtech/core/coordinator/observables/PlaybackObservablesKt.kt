/*
 * Turns the player adapter's playback events into player events, with one session per stream
 * request. playerStreamEvents shares the adapter events and opens a window at each
 * StreamRequestedEvent that lasts until the next one; switchMap keeps only the newest request's
 * output. Inside a window, streamEventsFor reports errors and exits before metadata loads, and
 * loadedMetadataEvents starts the coordinator pipeline at the first LoadedMetadataEvent. Content
 * metadata requests skip the windows and are merged straight into the result.
 */
package com.veltavo.adtech.core.coordinator.observables

import com.veltavo.adtech.common.extensions.just2
import com.veltavo.adtech.core.coordinator.CoordinatorConfig
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.CastConnectedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.ContentMetadataRequestedEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.ExitEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.LoadedMetadataEvent
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent.StreamRequestedEvent
import com.veltavo.adtech.core.coordinator.helpers.TimelineProvider
import com.veltavo.adtech.core.coordinator.helpers.createEvents
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.CoordinatorEventData
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.StreamEvent
import com.veltavo.adtech.core.modules.events.TriggerTimeCutoff
import io.reactivex.Observable

/**
 * Builds the coordinator output for one request. groupJoin gives the single metadata event a
 * window that never closes, while each playback event's own window ends at once, so playbackEvents
 * carries the events that arrive while that window is open.
 */
private fun loadedMetadataEvents(
    timelineProvider: TimelineProvider,
    moduleOutputEvents: Observable<Any>,
    config: CoordinatorConfig,
    streamRequestedEvent: StreamRequestedEvent,
    events: Observable<PlaybackEvent>
): Observable<PlayerEvent> {
    // Only a LoadedMetadataEvent that comes before an exit or cast connection counts, and take(1)
    // ignores any later ones for the same request.
    return events.takeUntil { it is ExitEvent || it is CastConnectedEvent }
        .ofType(LoadedMetadataEvent::class.java)
        .take(1)
        .groupJoin(
            events,
            // the window for the loaded metadata stays open
            { Observable.never<Unit>() },
            { Observable.empty<Unit>() }
        ) { loadedMetadataEvent, playbackEvents ->
            val coordinatorStream = playbackEvents.takeUntil { it is ExitEvent }
                .createCoordinatorStream(
                    timelineProvider.timelines()
                        .observeTimelineState(moduleOutputEvents.ofType(TriggerTimeCutoff::class.java)),
                    config
                )
                .share()
            // share() above lets brain state and ad breaks read one coordinator stream rather than
            // each subscribing to it.
            val brainState = coordinatorStream.observeBrainState(moduleOutputEvents)

            // Joins request-level ids with loaded-metadata fields; streamProviderSessionId is null
            // when playbackResponse is null.
            val playbackMetadata = CoordinatorEventData(
                playbackStartedBy = loadedMetadataEvent.playbackStartType,
                streamProviderSessionId = loadedMetadataEvent.playbackResponse?.sessionId,
                playbackId = streamRequestedEvent.playbackId,
                streamType = loadedMetadataEvent.streamType,
                videoId = streamRequestedEvent.videoId,
                playlistId = loadedMetadataEvent.playlistId,
                clientStreamType = loadedMetadataEvent.clientStreamType
            )

            val loadedMetadata = LoadedMetadata(
                data = playbackMetadata,
                videoMetadata = loadedMetadataEvent.videoMetadata,
                ssaiProvider = loadedMetadataEvent.ssaiProvider,
                playbackResponse = loadedMetadataEvent.playbackResponse
            )

            // concatMap keeps each brain state's events together and in order before the next
            // state's events.
            Observable.merge<PlayerEvent>(
                listOf(
                    loadedMetadata.just2(),
                    brainState.concatMap { it.createEvents(playbackMetadata) },
                    coordinatorStream.createAdBreakStream(playbackMetadata)
                )
            )
        }
        .flatMap { it }
}

/**
 * takeUntil emits the event that matches, so an ExitEvent still becomes StreamEvent.Exit, while a
 * LoadedMetadataEvent ends this stream and emits nothing.
 */
private fun streamEventsFor(
    streamRequestedEvent: StreamRequestedEvent,
    streamEvents: Observable<PlaybackEvent>
): Observable<PlayerEvent> {
    return streamEvents.takeUntil { it is PlaybackEvent.LoadedMetadataEvent || it is ExitEvent || it is CastConnectedEvent }
        .flatMap {
            when (it) {
                is PlaybackEvent.PlayerErroredEvent -> StreamEvent.Error(streamRequestedEvent, it.playerError).just2()
                is ExitEvent -> StreamEvent.Exit(streamRequestedEvent).just2()
                else -> Observable.empty()
            }
        }
}

internal fun playerStreamEvents(
    config: CoordinatorConfig,
    playerAdapterEvents: Observable<PlaybackEvent>,
    moduleOutputEvents: Observable<Any>,
    timelineProvider: TimelineProvider
): Observable<PlayerEvent> {
    // Sharing lets the stream-request filter and the groupJoin right side use one upstream
    // subscription.
    val sharedEvents = playerAdapterEvents.share()
    val streamRequests = sharedEvents.ofType(StreamRequestedEvent::class.java).share()
    // With requests A then B, B closes A's window, so later adapter events go only to B. switchMap
    // then drops A's output.
    val streamEvents = streamRequests
        .groupJoin(
            sharedEvents,
            // each stream request's window closes when the next stream request arrives
            { streamRequests },
            { Observable.empty<Unit>() }
        ) { streamRequestedEvent, adapterEventsPerStreamRequest ->

            val requestEvents = adapterEventsPerStreamRequest.share()

            // Each CastConnectedEvent in the window re-emits a Request for the same stream
            // request, and Start is always emitted first.
            Observable.merge(
                requestEvents.ofType(CastConnectedEvent::class.java)
                    .map { StreamEvent.Request(streamRequestedEvent) },
                streamEventsFor(streamRequestedEvent, requestEvents),
                loadedMetadataEvents(
                    timelineProvider,
                    moduleOutputEvents,
                    config,
                    streamRequestedEvent,
                    requestEvents
                )
            )
                .startWith(StreamEvent.Start(streamRequestedEvent))
        }
        .switchMap { it }

    // Uses playerAdapterEvents, not sharedEvents, so content metadata requests pass through
    // whether or not a stream was requested.
    return Observable.merge(
        playerAdapterEvents.ofType(ContentMetadataRequestedEvent::class.java)
            .map { StreamEvent.ContentMetadataRequest(it) },
        streamEvents
    )
}
