/*
 * Builds at most one start outcome per playback request. After each request the code races a
 * stream exit against a playback start, and times the start from the request. The input is cut off
 * at the first cast success and shared, so the inner streams all read one upstream subscription. A
 * later request switches away from an unfinished race and restarts the clock.
 */
package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.FlaggedItem
import com.veltavo.adtech.common.wrap
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PlayerLifecycleEvent
import com.veltavo.adtech.core.modules.events.StreamStateEvents
import com.veltavo.adtech.core.modules.events.withLatestStreamInitData
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.PlannedAdsCounter
import com.veltavo.adtech.eventstreams.module.helpers.PlayerEventMapper
import com.veltavo.adtech.eventstreams.module.helpers.StreamStartEventMapper
import com.veltavo.adtech.eventstreams.schema.EventSchema.EventName
import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType

/**
 * timestampProvider defaults to wall-clock milliseconds. It is read once at the request and again
 * at each playback event.
 */
internal fun createStreamStartEvents(
    inputEvents: Observable<PlayerEvent>,
    streamStartEventMapper: StreamStartEventMapper,
    playerEventMapper: PlayerEventMapper,
    timestampProvider: () -> Long = SystemClockProvider
): Observable<EventStreamsModule.Event> =
    inputEvents.withLatestStreamInitData { loadedInitStreamData, streamEvents ->
        val allEvents = streamEvents
            .takeWhile(IsNotCastSuccessEvent)
            .share()

        // Because share does not replay, the inner streams built below see only events that arrive
        // after the request that started them, and that includes the metadata.
        allEvents
            .ofType<PlayerLifecycleEvent.PlaybackRequest>()
            .switchMap { _ ->
                val playbackRequestTimestamp = timestampProvider()
                val playbackId = loadedInitStreamData.streamInfo.playbackId

                val exitBeforeStartEvent = allEvents
                    .ofType(StreamStateEvents.StreamExit::class.java)
                    .map { exitEvent -> playerEventMapper.mapStreamEvent(EventName.EXIT_BEFORE_START, exitEvent, exitEvent.streamType) }

                val playbackStartEvent = allEvents
                    .ofType(LoadedMetadata::class.java)
                    .flatMap { metadata ->
                        val numberOfPlannedAds = if (metadata.streamType == StreamType.VOD) {
                            // Planned ads are counted only for VOD with a timeline. VOD without a
                            // timeline and every other stream type give 0.
                            metadata.timeline?.let { PlannedAdsCounter.count(it) } ?: 0
                        } else {
                            0
                        }
                        // Each metadata event opens a further subscription to playback events, but
                        // the take(1) below ends the race after the first emission.
                        allEvents
                            .filter(IsPlaybackStateEvent)
                            .map { event ->
                                val millisecondsFromInit = timestampProvider() - playbackRequestTimestamp
                                val playerEvent = when (event) {
                                    is StreamStateEvents.PlaybackStarted -> {
                                        streamStartEventMapper.mapPlaybackStart(event, event.streamType, playbackId,
                                            millisecondsFromInit, numberOfPlannedAds)
                                    }
                                    is StreamStateEvents.PlaybackResumed -> {
                                        streamStartEventMapper.mapPlaybackStart(event, event.streamType, playbackId,
                                            millisecondsFromInit, numberOfPlannedAds)
                                    }
                                    else -> null
                                }
                                // Other events that pass the filter map to null, and wrapping lets
                                // map carry that null. Only wrapped values of the kept type go on.
                                playerEvent.wrap()
                            }
                            .ofType<FlaggedItem.Value<EventStreamsModule.Event>>()
                            .map(PlaybackResultExtractor)
                    }

                // Only the first of an exit before start and a playback start is emitted
                Observable.amb(listOf(exitBeforeStartEvent, playbackStartEvent)).take(1)
            }
    }
