/*
 * Merges player events, overlay ad clicks, seek requests and playback-info timelines into one
 * stream of PlaybackEvent. Every input is cut into per-stream windows that ContentMetadataEvent
 * opens and closes. Each window emits its startup events first, then the output of a transformer:
 * the simulcast one or the in-stream one, chosen from the first PlaybackInfoResolutionEndEvent.
 * Subscribers of eventsObservable first get a session-started event built from the first
 * SessionMetadata. Two separate subscriptions only log player and timed-metadata events.
 */
package com.veltavo.adtech.sdk.compat.adapter

import com.veltavo.adtech.common.DurationUtils
import com.veltavo.adtech.sdk.compat.adapter.AdEventTransformer.AdapterEvent
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.coordinator.events.PlaybackEvent
import com.veltavo.adtech.core.models.SessionMetadata
import com.veltavo.adtech.core.models.StreamType
import com.veltavo.adtech.core.models.TimedMetadata
import com.veltavo.adtech.sdk.compat.PlaybackInfoTimelines
import com.veltavo.adtech.sdk.compat.SessionSeekRequest as SeekRequest
import com.veltavo.adtech.sdk.compat.adapter.usecases.PlaybackEventMapper
import com.veltavo.adtech.sdk.compat.adapter.usecases.PlaybackResponseAligner
import com.veltavo.adtech.sdk.compat.adapter.usecases.PlaybackStateTracker
import com.veltavo.adtech.sdk.compat.adapter.usecases.PlaybackStateUseCase
import com.veltavo.adtech.sdk.compat.adapter.usecases.PlayerEventMapper
import com.veltavo.adtech.sdk.compat.services.fromStreamMode
import com.veltavo.adtech.sdk.compat.services.toEventData
import com.veltavo.player.common.events.ActiveRangeChangeEvent
import com.veltavo.player.common.events.CastSessionStateEvent
import com.veltavo.player.common.events.OverlayEventsProvider
import com.veltavo.player.common.events.PlaybackProgressEvent
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.common.events.SessionAware
import com.veltavo.player.common.events.TimelineUpdatedEvent
import com.veltavo.player.common.models.StreamInfo
import com.veltavo.player.common.models.getStreamMode
import com.ralranex.adtech.ad.ui.event.AdEventListener
import com.ralranex.adtech.ad.ui.event.AdUiEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.ofType
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.UnicastSubject
import timber.log.Timber

/**
 * The same AdEventMapper instance is passed by default to the startup mapper and to both
 * transformers, so all three map player events the same way.
 */
internal class CoordinatorEventsAdapter(
    eventBus: PlayerEventObservables,
    overlayEventBus: OverlayEventsProvider,
    sessionObservable: Observable<SessionMetadata>,
    playbackInfoTimelinesObservable: Observable<PlaybackInfoTimelines>,
    seekRequests: Observable<SeekRequest>,
    mapPlayerAdapterEventsUseCase: AdEventMapper = PlayerEventMapper(),
    observeStreamStartupEventsUseCase: StreamStartupEventsUseCase = PlaybackEventMapper(
        mapPlayerAdapterEventsUseCase,
        PlaybackResponseAligner()
    ),
    observeInStreamEventsUseCase: AdEventTransformer = PlaybackStateUseCase(
        mapPlayerAdapterEventsUseCase
    ),
    observeSimulcastInStreamEventsUseCase: AdEventTransformer = PlaybackStateTracker(
        mapPlayerAdapterEventsUseCase
    )
) : StreamStartupEventsUseCase {
    private val streamStartupUseCase = observeStreamStartupEventsUseCase
    /**
     * Holds the two logging subscriptions made at the end of init.
     */
    private val disposables = CompositeDisposable()
    /**
     * The zipped per-stream pipeline in init feeds this subject; it does not replay, so a
     * subscriber sees only events emitted after it subscribes.
     */
    private val eventsSubject = PublishSubject.create<PlaybackEvent>()
    /**
     * Uses only the first SessionMetadata. If the source errors or completes empty (firstOrError
     * then signals NoSuchElementException), it logs and falls back to a default SessionMetadata(),
     * so a session-started event is still produced. Each subscription to eventsObservable
     * subscribes to sessionObservable again.
     */
    private val sessionEventSingle = sessionObservable
        .firstOrError()
        .doOnError {
            Timber.e("Could not retrieve SessionMetadata from client. Continuing with empty session.")
        }
        .onErrorReturnItem(SessionMetadata())
        .map { PlaybackEvent.StreamingSessionStartedEvent(it) }
        .doOnSuccess { Timber.d("$it") }

    /**
     * startWith subscribes to the subject only after the session event is emitted, so subject
     * events that come before the session metadata resolves are not seen by that subscriber.
     */
    val eventsObservable: Observable<PlaybackEvent> =
        eventsSubject.startWith(sessionEventSingle.toObservable())

    private val timedMetadataObservable: Observable<List<TimedMetadata>> =
        eventBus.timedMetadataEventObservable.map { timeMetadataEvent ->
            timeMetadataEvent.items.map { it.toEventData() }
        }

    init {
        // Bindings requiring custom filtering or mapping logic
        val allEvents = eventBus.allEventsObservable.share()
        // Shared because it opens and closes windows for all four sources; a new
        // ContentMetadataEvent opens window n+1, and the closing selector ends window n on the
        // next one.
        val contentMetadataEvents = allEvents.ofType<PlayerEvent.ContentMetadataEvent>().share()
        // Player events emitted before the first ContentMetadataEvent belong to no window and are
        // dropped.
        val playbackWindows = allEvents.window(contentMetadataEvents) { contentMetadataEvents }

        // Uses the same boundaries as the player events, so the nth window of every source belongs
        // to the same stream.
        val playbackInfoWindows =
            playbackInfoTimelinesObservable.window(contentMetadataEvents) { contentMetadataEvents }

        val seekWindows = seekRequests.window(contentMetadataEvents) { contentMetadataEvents }

        val adClickWindows =
            overlayEventBus.overlayEventsObservable
                .ofType<AdUiEvent>()
                .filter {
                    // Only overlay events whose listener is an AdEventListener count as ad clicks
                    // for the transformers.
                    it.listener is AdEventListener
                }
                .window(contentMetadataEvents) { contentMetadataEvents }

        // zip pairs the nth window of each source. A stream's pipeline is built only once all four
        // sources have opened window n.
        Observable
            .zip(
                playbackWindows,
                playbackInfoWindows,
                seekWindows,
                adClickWindows
            ) { perStreamEvents, playbackInfo, perStreamSeekRequests, perStreamAdClicks ->
                perStreamEvents.publish { sharedPerStreamEvents ->
                    val handled = UnicastSubject.create<PlaybackEvent>()
                    // Only the first resolution-end event picks the transformer; if none arrives
                    // in this window, handled stays empty.
                    sharedPerStreamEvents.ofType<PlayerEvent.PlaybackInfoResolutionEndEvent>()
                        .take(1)
                        .flatMap {
                            // A null playable yields a null stream type, which takes the
                            // non-simulcast branch below.
                            val streamMode = it.playable?.getStreamMode(StreamInfo.Type.PRIMARY)
                            val streamType = streamMode?.fromStreamMode()
                            if (streamType == StreamType.SIMULCAST) {
                                // Tags each input as an AdapterEvent (playback, seek request or ad
                                // click) and merges them in arrival order for the simulcast
                                // transformer.
                                with(observeSimulcastInStreamEventsUseCase) { (
                                    Observable.merge<AdapterEvent>(
                                        sharedPerStreamEvents.map { playbackEvents ->
                                            AdapterEvent.Playback(
                                                playbackEvents
                                            )
                                        },
                                        perStreamSeekRequests.map { seekRequest ->
                                            AdapterEvent.SeekRequestEvent(
                                                seekRequest
                                            )
                                        },
                                        perStreamAdClicks.map { AdapterEvent.AdClick }
                                    )
                                ).transformEvents() }
                            } else {
                                // Same merge for every non-simulcast stream type, including an
                                // unknown (null) one.
                                with(observeInStreamEventsUseCase) { (
                                    Observable.merge<AdapterEvent>(
                                        sharedPerStreamEvents.map { playbackEvents ->
                                            AdapterEvent.Playback(
                                                playbackEvents
                                            )
                                        },
                                        perStreamSeekRequests.map { seekRequest ->
                                            AdapterEvent.SeekRequestEvent(
                                                seekRequest
                                            )
                                        },
                                        perStreamAdClicks.map { AdapterEvent.AdClick }
                                    )
                                ).transformEvents() }
                            }
                        }.subscribe(handled)
                    // Startup events come first; handled output follows only once the startup
                    // observable completes.
                    sharedPerStreamEvents.observeStreamStartupEvents(
                        playbackInfo
                    ).concatWith(handled)
                }
            }
            .switchMap { it }
            .doOnNext { playbackEvent ->
                Timber.d("$playbackEvent")
            }
            .subscribe(eventsSubject)

        // Simple bindings that do not require any filtering
        eventBus.allEventsObservable
            .subscribe {
                // SeekStartEvent and PlayheadUpdateEvent must come before the general PlayerEvent
                // branch; otherwise that branch would catch them and their seek positions would
                // not be logged.
                when (it) {
                    is PlayerEvent.SeekStartEvent -> {
                        // Logs the current playhead as seekStart and the intended position as
                        // seekEnd, with the wall-clock time formatted from PDT data.
                        Timber.tag("PlayerSdkEvent").d(
                            "${it.javaClass.simpleName} @ ${MediaPosition(it.playhead.streamPlayheadMs)} <> ${
                                DurationUtils.format(
                                    DurationUtils.fromPdtData(
                                        it.playhead.wallClock
                                    )
                                )
                            } | seekStart = ${MediaPosition(it.currentPlayheadData.streamPlayheadMs)} seekEnd = ${
                                MediaPosition(
                                    it.intendedSeekPosition
                                )
                            }"
                        )
                    }

                    is PlayerEvent.PlayheadUpdateEvent -> {
                        // For a playhead update, the current playhead is logged as seekEnd.
                        Timber.tag("PlayerSdkEvent").d(
                            "${it.javaClass.simpleName} @ ${MediaPosition(it.playhead.streamPlayheadMs)} <> ${
                                DurationUtils.format(
                                    DurationUtils.fromPdtData(
                                        it.playhead.wallClock
                                    )
                                )
                            } | seekEnd = ${MediaPosition(it.currentPlayheadData.streamPlayheadMs)}"
                        )
                    }

                    is PlayerEvent -> {
                        // Any other PlayerEvent logs only its stream playhead and formatted
                        // wall-clock time.
                        Timber.tag("PlayerSdkEvent").d(
                            "${it.javaClass.simpleName} @ ${MediaPosition(it.playhead.streamPlayheadMs)} <> ${
                                DurationUtils.format(
                                    DurationUtils.fromPdtData(
                                        it.playhead.wallClock
                                    )
                                )
                            } "
                        )
                    }

                    is PlaybackProgressEvent -> {
                        // Progress events keep their playhead in playheadData rather than
                        // playhead, so they get their own branch.
                        Timber.tag("PlayerSdkEvent").d(
                            "${it.javaClass.simpleName} @ ${MediaPosition(it.playheadData.streamPlayheadMs)} <> ${
                                DurationUtils.format(
                                    DurationUtils.fromPdtData(
                                        it.playheadData.wallClock
                                    )
                                )
                            }"
                        )
                    }

                    is TimelineUpdatedEvent -> {
                        Timber.tag("PlayerSdkEvent").d(it.javaClass.simpleName)
                    }

                    is ActiveRangeChangeEvent -> {
                        // Logs the range type, its start time, its duration and whether the
                        // playhead is at the range start.
                        Timber.tag("PlayerSdkEvent").d("${it.javaClass.simpleName} ${it.range.javaClass.simpleName} (t:${it.range.startTime},d:${it.range.duration})  atRangeStart = ${it.atRangeStart}")
                    }

                    is CastSessionStateEvent -> {
                        Timber.tag("PlayerSdkEvent").d("CastSessionStateEvent: ${it.javaClass.simpleName}")
                    }

                    else -> {
                    }
                }
            }.addTo(disposables)

        // Logs the type of every timed-metadata item, joined by commas, e.g. "A,B" for two items.
        eventBus.timedMetadataEventObservable
            .subscribe { event ->
                Timber.tag("PlayerSdkEvent").d(
                    "${event.javaClass.simpleName} ${event.items.joinToString(",") { it.type }}"
                )
            }.addTo(disposables)
    }

    /**
     * Meets the StreamStartupEventsUseCase contract by delegating to the injected use case; the
     * window pipeline in init calls it on each stream's shared events.
     */
    override fun Observable<SessionAware>.observeStreamStartupEvents(
        playbackInfoTimelinesObservable: Observable<PlaybackInfoTimelines>
    ): Observable<PlaybackEvent> {
        // Inside with, the explicitly qualified receiver resolves the call to
        // streamStartupUseCase's member extension rather than to this method, which would recurse.
        return with(streamStartupUseCase) {
            this@observeStreamStartupEvents.observeStreamStartupEvents(
                playbackInfoTimelinesObservable
            )
        }
    }
}
