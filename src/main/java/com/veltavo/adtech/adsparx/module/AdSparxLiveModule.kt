/*
 * Listens for loaded metadata on GPS or BOLT streams that support SSAI. It pairs each manifest
 * event with the latest stream time. A START fetches out-of-band breaks once per id and merges
 * them into the current timeline, while an END crops the timeline at its position. All results go
 * into one subject, which create returns.
 */
package com.veltavo.adtech.adsparx.module

import com.veltavo.adtech.adsparx.AdSparxOutOfBandApi
import com.veltavo.adtech.adsparx.models.AdSparxLiveOutOfBandResponse
import com.veltavo.adtech.adsparx.models.ManifestEventKindHolder.ManifestEventKind
import com.veltavo.adtech.adsparx.services.AdSparxModelMapper
import com.veltavo.adtech.common.Result
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.core.models.SsaiProvider
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.ads.splitAtFirstBreak
import com.veltavo.adtech.core.models.timeline.Timeline2
import com.veltavo.adtech.core.modules.CoordinatorApi
import com.veltavo.adtech.core.modules.ModuleSource
import com.veltavo.adtech.core.modules.events.LoadedMetadata
import com.veltavo.adtech.core.modules.events.ModuleEvents
import com.veltavo.adtech.core.modules.events.StreamTime
import com.veltavo.adtech.core.modules.events.StreamTimeEvent
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * Expects watching to be triggered by loadedMetadata and takes a param to provide ManifestEvents
 */
@Suppress("LongParameterList")
internal class AdSparxLiveModule(
    coordinatorApi: CoordinatorApi,
    manifestEventProvider: ManifestEventProvider,
    repository: AdSparxOutOfBandApi
): ModuleSource<StreamEvent> {

    /**
     * Single output shared by every pipeline built in init; as a PublishSubject it delivers only
     * events emitted after a subscriber attaches.
     */
    private val subject = PublishSubject.create<StreamEvent>()

    init {
        ModuleEvents.buildOnLoadedMetadata(
            eventSource = coordinatorApi.observeEvents()
        ) { loadedMetadata ->

            if (!isAdSparxLiveStream(loadedMetadata)) {
                // Streams that are not GPS or BOLT with SSAI support produce no events.
                return@buildOnLoadedMetadata Observable.empty()
            }

            // Connects at once and caches the latest timeline, so each firstElement subscription
            // made later in handleEvent gets the most recent timeline instead of waiting for the
            // next emission.
            val timelineSource = coordinatorApi
                .timeline
                .replay(1)
                .autoConnect(0)
                .firstElement()

            // Sampled by withLatestFrom below; manifest events that arrive before the first
            // StreamTimeEvent are dropped.
            val streamTime = coordinatorApi
                .observeEvents()
                .ofType(StreamTimeEvent::class.java)
                .map { it.streamTime }

            // Ids of START events already handled, scoped to this metadata load so a new load
            // starts with an empty set.
            val start = mutableSetOf<String>()

            // concatMapMaybe handles events strictly in order, so a slow out-of-band fetch holds
            // back later START and END events until it finishes.
            ManifestEvents.merge(manifestEventProvider.events)
                .withLatestFrom(streamTime) { event, position -> Pair(event, position) }
                .concatMapMaybe { (event, position) ->
                    handleEvent(event, position, loadedMetadata, start, repository, timelineSource)
                }
        }.subscribe(subject)
    }

    override fun create(): PublishSubject<StreamEvent> = subject

    private fun isAdSparxLiveStream(loadedMetadata: LoadedMetadata): Boolean =
        (
            loadedMetadata.ssaiProvider == SsaiProvider.GPS ||
                loadedMetadata.ssaiProvider == SsaiProvider.BOLT
            ) &&
            loadedMetadata.streamType.supportsSsai()

    private fun handleEvent(
        event: ManifestEvent,
        streamTime: StreamTime,
        loadedMetadata: LoadedMetadata,
        seenStarts: MutableSet<String>,
        repository: AdSparxOutOfBandApi,
        timelineSource: Maybe<Timeline2>
    ): Maybe<StreamEvent> = when (event) {
        is ManifestEvent.Error -> {
            Maybe.just(
                StreamEvent.ApiResponseEvent(
                    event.message,
                    streamTime,
                    loadedMetadata
                )
            )
        }
        is ManifestEvent.Data -> {
            // A repeated START id falls through to the final else branch and emits nothing, so
            // each break is fetched once.
            if (event.payload.kind == ManifestEventKind.START && event.payload.id !in seenStarts) {
                val startPosition = event.payload.offset.toPositionAt(streamTime)
                Timber.d("AdSparxManifestEvent START $startPosition / $event")
                // The id is recorded before the fetch, so a failed request is not retried for the
                // same START.
                seenStarts.add(event.payload.id)
                // Waits for the cached timeline; an empty timeline or Result.Empty completes
                // without emitting, and errors become an ApiResponseEvent so the outer chain keeps
                // running.
                repository
                    .fetchLiveOutOfBand(event.payload.url)
                    .toMaybe()
                    .zipWith(timelineSource) { t1: AdSparxLiveOutOfBandResponse, t2: Timeline2 ->
                        updateBreaks(t1, t2, startPosition)
                    }
                    .ofType(Result.Success::class.java)
                    .map { it.value }
                    .doOnError { Timber.e("Failed to parse AdSparx LIVE response: $it") }
                    .cast(StreamEvent::class.java)
                    .onErrorReturn { StreamEvent.ApiResponseEvent(it.toString(), streamTime, loadedMetadata) }
            } else if (event.payload.kind == ManifestEventKind.END) {
                val endPosition = event.payload.offset.toPositionAt(streamTime)
                // Crops the current timeline at the END position; when splitAtFirstBreak returns
                // null nothing is emitted.
                timelineSource.flatMap { timeline ->
                    Timber.d("AdSparxManifestEvent END $endPosition / $event")
                    val truncatedBreaks: List<AdBreak> = timeline
                        .adBreaks
                        .splitAtFirstBreak(endPosition)
                        ?: return@flatMap Maybe.empty<StreamEvent.LiveTimelineUpdate>()
                    Timber.d("Cropped timeline breaks. Emitting updated timeline.")
                    val update = createTimeline(truncatedBreaks)
                    Maybe.just<StreamEvent.LiveTimelineUpdate>(
                        StreamEvent.LiveTimelineUpdate(
                            update.forecastTimeline,
                            update.adBreaks
                        )
                    )
                }
            } else {
                Maybe.empty()
            }
        }
    }

    /**
     * Maps each returned break with its time offset replaced by the START position, then asks
     * updateTimeline for a new timeline; a null result becomes Result.Empty, which handleEvent
     * filters out.
     */
    private fun updateBreaks(
        response: AdSparxLiveOutOfBandResponse,
        timelineSource: Timeline2,
        startPosition: MediaPosition
    ): Result<StreamEvent.LiveTimelineUpdate> {
        val breaks = response.breaks.map {
            with(AdSparxModelMapper) { it.toAdBreak(timeOffsetOverride = startPosition) }
        }
        val result = updateTimeline(breaks, timelineSource)
        return if (result == null) {
            Result.Empty
        } else {
            Timber.d("Emitting Updated Timeline with new ad breaks.")
            Result.Success(StreamEvent.LiveTimelineUpdate(result.forecastTimeline, result.adBreaks))
        }
    }
}
