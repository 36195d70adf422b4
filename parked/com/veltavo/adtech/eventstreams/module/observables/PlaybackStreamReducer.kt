/*
 * Turns a stream of player events into tracking events by folding each event into an immutable
 * MetaState with scan, where each step yields the new state paired with either null or a fresh
 * observable of output events. Every event first passes through updateState, which refreshes the
 * playing, paused, started and seek-destination flags; the when block in createTrackingStream then
 * picks one handler, testing some flags on the previous state and others on the updated one. Null
 * observables are filtered out, and switchMap subscribes to each new observable while cancelling
 * the one before it. So only the most recently started sub-stream (chapter events, ad-break
 * progress or a one-off notification) keeps emitting.
 */
@file:Suppress("TooManyFunctions")

package com.veltavo.adtech.eventstreams.module.observables

import com.veltavo.adtech.common.Duration
import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.PdtAnchor
import com.veltavo.adtech.common.Result
import com.veltavo.adtech.common.SchedulerProvider
import com.veltavo.adtech.common.extensions.just
import com.veltavo.adtech.common.toPdt
import com.veltavo.adtech.common.wrap
import com.veltavo.adtech.core.models.ads.AdBreak
import com.veltavo.adtech.core.models.contentPositionFor
import com.veltavo.adtech.core.modules.events.AdBreakEvent
import com.veltavo.adtech.core.modules.events.AdPlaybackPosition
import com.veltavo.adtech.core.modules.events.ChapterTimedEvent
import com.veltavo.adtech.core.modules.events.PlaybackPosition
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.BufferStartEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.BufferStopEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.ContentCompleteEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.PauseEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.PositionUpdateEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.ProgressEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.SeekStartEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.SeekStopEvent
import com.veltavo.adtech.core.modules.events.PlaybackPositionEvent.StreamCompleteEvent
import com.veltavo.adtech.core.modules.events.PlayerEvent
import com.veltavo.adtech.core.modules.events.PositionedEvent
import com.veltavo.adtech.eventstreams.module.EventStreamsModule
import com.veltavo.adtech.eventstreams.module.helpers.EventMapper
import com.veltavo.adtech.eventstreams.module.observables.Segment.AdBreakSegment
import com.veltavo.adtech.eventstreams.module.observables.Segment.ChapterSegment
import com.veltavo.adtech.eventstreams.schema.AdEvent.AdEventType
import com.veltavo.adtech.core.modules.events.PlaybackEvent.PlaybackEventType
import com.veltavo.adtech.eventstreams.schema.SegmentEvent.SegmentEventType

import io.reactivex.Observable
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.toObservable

/*
 * Helper file with playback tracking stream building logic.
 */

internal fun createTrackingStream(
    inputEvents: Observable<PlayerEvent>,
    adBreaks: List<AdBreak>,
    mapper: EventMapper,
    progressHeartbeatStep: Duration,
    schedulerProvider: SchedulerProvider = SchedulerProvider.default()
): Observable<EventStreamsModule.Event> {
    // The seed pair from createInitialState is emitted by scan first and then dropped by the
    // filter. The lambda destructures the previous pair and ignores its observable, so only the
    // state carries over between events.
    return inputEvents
        .scan(createInitialState(adBreaks)) { (state, _), event ->
            val newState = state.updateState(event)
            // The first matching branch wins, so order matters: for example, a ProgressEvent
            // during a seek goes to resolveStateChange even when the stream has not started, and
            // never reaches handleStartEvent.
            when {
                event is ChapterTimedEvent.Start ->
                    newState.handlePlaybackStart(event, inputEvents, mapper, schedulerProvider)

                event is AdBreakEvent.AdPodStarted ->
                    newState.switchAdBreak(event, inputEvents, mapper, schedulerProvider)

                // The single COMPLETE event becomes the new inner observable of switchMap, so any
                // running chapter or ad-break stream is cancelled.
                event is ContentCompleteEvent ->
                    newState to just(
                        mapper.mapPlaybackEvent(
                            PlaybackEventType.COMPLETE,
                            event,
                            event.playbackPosition,
                            false
                        )
                    )

                // Setting isStreamCompleted changes later handling: seek start then emits
                // SEEK_START and PAUSE_START, seek stop emits SEEK_STOP, and resolveResumeSegment
                // treats any chapter position as a resume.
                event is StreamCompleteEvent ->
                    newState.copy(isStreamCompleted = true) to just(
                        mapper.mapPlaybackEvent(
                            PlaybackEventType.STREAM_COMPLETE,
                            event,
                            event.playbackPosition,
                            false
                        )
                    )

                // Uses the previous state's isSeeking, so only the first SeekStartEvent of a seek
                // reaches buildSeekStart. Repeats fall through to the else branch, because the
                // segment-change branch also requires not seeking.
                !state.isSeeking && event is SeekStartEvent ->
                    newState.buildSeekStart(event, mapper)

                // The first ProgressEvent after a seek start ends the seek; resolveStateChange
                // clears isSeeking and seekDestination.
                state.isSeeking && event is ProgressEvent ->
                    newState.resolveStateChange(state, event, inputEvents, mapper, schedulerProvider)

                // A SeekStopEvent emits only after stream completion. Otherwise it falls through
                // and produces nothing.
                state.isStreamCompleted && event is SeekStopEvent ->
                    newState to just(
                        mapper.mapPlaybackEvent(
                            PlaybackEventType.SEEK_STOP,
                            event,
                            event.playbackPosition,
                            true
                        )
                    )

                // Tests the previous state's streamStarted. updateState marks the stream as
                // started for any ProgressEvent, so this branch can match at most once, and only
                // for an event whose stream position is above zero.
                !state.streamStarted && event is ProgressEvent && event.playbackPosition.streamPosition > MediaPosition(
                    0L
                ) -> newState.handleStartEvent(event, inputEvents, mapper, schedulerProvider)

                // playback moved past the last started segment: check whether another segment was entered
                !state.isSeeking
                        && event is PlaybackPositionEvent
                        && event is PositionedEvent
                        && state.lastSegmentStarted != null
                        && event.playbackPosition.streamPosition > state.lastSegmentStarted.range -> {
                    // A position that is neither in a chapter nor in an ad break gives no segment,
                    // which leads to (newState, null). That also happens when the segment is the
                    // one already started or the position has not yet passed its range plus
                    // progressHeartbeatStep. Because the observable is null, switchMap keeps the
                    // current inner stream running.
                    event.segmentPosition.getStreamSegment()?.let { streamSegment ->
                        if (streamSegment != state.lastSegmentStarted &&
                            event.playbackPosition.streamPosition > (streamSegment.range + progressHeartbeatStep)
                        ) {
                            // dispatchByBreakType can still return a null observable when the
                            // segment start is not before the current position.
                            newState.dispatchByBreakType(event, inputEvents, mapper, schedulerProvider)
                        } else null
                    } ?: (newState to null)
                }

                else -> newState to null
            }
        }
        .filter { it.second != null }
        .switchMap { it.second!! }
}

/**
 * Only chapter and ad positions map to a segment; every other position kind yields null.
 */
private fun AdPlaybackPosition.getStreamSegment(): Segment? =
    when (this) {
        is AdPlaybackPosition.InChapterPosition ->
            ChapterSegment(this.chapterIndex, this.chapter)
        is AdPlaybackPosition.InAdPosition ->
            AdBreakSegment(this.adBreakIndex, this.adBreak)
        else -> null
    }

/**
 * The seed state holds the ad breaks, which updateState later uses to compute content positions
 * for seek destinations.
 */
private fun createInitialState(adBreaks: List<AdBreak>): Pair<MetaState, Observable<EventStreamsModule.Event>?> =
    MetaState(adBreaks = adBreaks) to null

/**
 * Picks the handler from the kind of segment the event is in. Any other position kind leaves the
 * state unchanged and emits nothing.
 */
private fun <T> MetaState.dispatchByBreakType(
    event: T,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?>
        where T : PlaybackPositionEvent, T : PositionedEvent {
    return when (event.segmentPosition) {
        is AdPlaybackPosition.InAdPosition ->
            handleAdBreakStart(event, inputEvents, mapper, schedulerProvider)

        is AdPlaybackPosition.InChapterPosition ->
            handleContentBreakStart(event, inputEvents, mapper, schedulerProvider)

        else -> this to null
    }
}

/**
 * Starts tracking an ad break entered by normal playback. Unlike switchAdBreak and the ad branch
 * of handleStartEvent, it also sets contentStarted.
 */
@Suppress("detekt.LongParameterList")
private fun <T> MetaState.handleAdBreakStart(
    event: T,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?>
        where T : PlaybackPositionEvent, T : PositionedEvent {
    val adBreak = event.segmentPosition as? AdPlaybackPosition.InAdPosition
    // The ad break must start strictly before the current stream position; an event exactly at its
    // start is ignored.
    return if (adBreak != null && adBreak.adBreak.startPosition < event.playbackPosition.streamPosition) {
        val newState = copy(contentStarted = true, lastSegmentStarted = adBreak.getStreamSegment())
        val progressStream = buildProgressStream(
            inputEvents.startWith(event),
            Duration(3000L),
            mapper,
            schedulerProvider
        )
        // the end of the previous segment is emitted before the progress stream of the ad break
        newState to just(
            wrap(lastSegmentStarted?.let { segmentEndEvent(event, mapper, it) })
        ).ofType<Result.Success<EventStreamsModule.Event>>()
            .map { it.value }
            .concatWith(progressStream)
    } else {
        // State is kept as is, so lastSegmentStarted is unchanged and the segment-change check
        // runs again on the next positioned event.
        this to null
    }
}

/**
 * Starts tracking a chapter entered by normal playback. The end event of the previous segment
 * comes first, then START or RESUME, then the chapter's event stream.
 */
@Suppress("detekt.LongParameterList")
private fun <T> MetaState.handleContentBreakStart(
    event: T,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?>
        where T : PlaybackPositionEvent, T : PositionedEvent {
    // listOfNotNull drops the end event when no segment was started before. lastSegmentStarted and
    // contentStarted here are read from the old state, not from newState, so the end event
    // concerns the segment being left and RESUME is chosen only if content had already started.
    val chapter = (event.segmentPosition as? AdPlaybackPosition.InChapterPosition)
    return if (chapter != null && chapter.chapter.startPosition < event.playbackPosition.streamPosition) {
        val newState = copy(contentStarted = true, lastSegmentStarted = chapter.getStreamSegment())
        newState to listOfNotNull(
            lastSegmentStarted?.let { segmentEndEvent(event, mapper, it) },
            mapper.mapPlaybackEvent(
                if (contentStarted) PlaybackEventType.RESUME else PlaybackEventType.START,
                event,
                event.playbackPosition,
                false
            )
        ).toObservable().concatWith(
            buildEventStream(
                inputEvents.startWith(event),
                Duration(3000L),
                mapper,
                schedulerProvider
            )
        )
    } else {
        this to null
    }
}

/**
 * A chapter that is left produces a SKIP chapter event, and an ad break that is left produces an
 * ad COMPLETE event. The when compiles without else, so these are the only subtypes of Segment.
 */
private fun segmentEndEvent(
    event: PlaybackPositionEvent,
    mapper: EventMapper,
    streamSegment: Segment
): EventStreamsModule.Event =
    when (streamSegment) {
        is ChapterSegment ->
            mapper.mapChapterEvent(
                SegmentEventType.SKIP,
                event,
                event.playbackPosition,
                streamSegment
            )
        is AdBreakSegment ->
            mapper.mapSegmentEvent(
                AdEventType.COMPLETE,
                event,
                streamSegment
            )
    }

/**
 * Runs before branch selection for every event, so handlers that read flags from this receiver see
 * the already updated values.
 */
private fun MetaState.updateState(event: PlayerEvent): MetaState {
    // Once any ProgressEvent arrives, streamStarted stays true.
    val streamStarted = (event is ProgressEvent) || this.streamStarted

    // Events other than pause, stream complete and progress keep the previous playing flag.
    val isPlaying: Boolean = when (event) {
        is PauseEvent, is StreamCompleteEvent -> false
        is ProgressEvent -> true
        else -> this.isPlaying
    }

    // paused state after a seek or buffering depends on whether playback was running before
    val isPaused = when (event) {
        is PauseEvent, is SeekStartEvent, is BufferStartEvent -> true
        is SeekStopEvent, is BufferStopEvent -> !this.isPlaying
        is ProgressEvent -> false
        else -> this.isPaused
    }

    // A PositionUpdateEvent records where a seek will land. Other events keep the previous
    // destination until resolveStateChange clears it.
    val seekDestination = when (event) {
        is PositionUpdateEvent ->
            object : PlaybackPosition {
                override val streamPosition: MediaPosition =
                    event.updatedStreamPosition
                // Converts the updated stream position to a timestamp, anchored on the current
                // event's timestamp and stream position.
                override val timestamp: Long =
                    toPdt(
                        event.updatedStreamPosition,
                        PdtAnchor(
                            pdt = event.playbackPosition.timestamp,
                            streamPosition = event.playbackPosition.streamPosition
                        )
                    )
                // Content position is derived from the updated stream position and the ad breaks
                // held in the state.
                override val contentPosition: MediaPosition =
                    contentPositionFor(event.updatedStreamPosition, adBreaks)
                override val streamDuration: Duration =
                    event.playbackPosition.streamDuration
                override val contentDuration: Duration =
                    event.playbackPosition.contentDuration
            }
        else -> this.seekDestination
    }

    return copy(
        streamStarted = streamStarted,
        isPlaying = isPlaying,
        isPaused = isPaused,
        seekDestination = seekDestination
    )
}

/**
 * Starts ad-break progress tracking when the player reports an ad pod start. contentStarted is
 * left unchanged.
 */
private fun MetaState.switchAdBreak(
    event: AdBreakEvent.AdPodStarted,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?> {
    // An AdPodStarted for the ad break already being tracked returns a null observable, so
    // switchMap does not cancel and restart its progress stream.
    return when {
        lastSegmentStarted is AdBreakSegment &&
            lastSegmentStarted.adBreakIndex == event.adBreakIndex ->
            this to null
        else -> {
            val newState =
                copy(lastSegmentStarted = AdBreakSegment(event.adBreakIndex, event.adBreak))
            newState to buildProgressStream(
                inputEvents.startWith(event),
                Duration(3000L),
                mapper,
                schedulerProvider
            )
        }
    }
}

/**
 * Handles a chapter start reported by the player. A repeat for the chapter already tracked is
 * ignored in the same way as in switchAdBreak.
 */
@Suppress("detekt.LongParameterList")
private fun MetaState.handlePlaybackStart(
    event: ChapterTimedEvent.Start,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?> {
    return when {
        lastSegmentStarted is ChapterSegment &&
            lastSegmentStarted.chapterIndex == event.chapterIndex ->
            this to null
        else -> {
            // START is emitted the first time content begins and RESUME on later chapters, based
            // on contentStarted before this copy sets it.
            val startEvent = mapper.mapPlaybackEvent(
                if (contentStarted) PlaybackEventType.RESUME else PlaybackEventType.START,
                event,
                event.playbackPosition,
                false
            )
            val newState =
                copy(
                    contentStarted = true,
                    lastSegmentStarted = ChapterSegment(event.chapterIndex, event.chapter)
                )
            newState to just(startEvent)
                .concatWith(
                    buildEventStream(
                        inputEvents.startWith(event),
                        Duration(10000L),
                        mapper,
                        schedulerProvider
                    )
                )
        }
    }
}

/**
 * Handles the first progress event with a stream position above zero and starts tracking the
 * segment it falls in.
 */
@Suppress("detekt.LongParameterList")
private fun MetaState.handleStartEvent(
    event: ProgressEvent,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?> {
    // The chapter branch always emits START, because this runs only once per stream. A segment
    // whose start equals the current position matches neither branch, and nothing is emitted.
    return when {
        event.segmentPosition is AdPlaybackPosition.InChapterPosition &&
            (event.segmentPosition as AdPlaybackPosition.InChapterPosition).chapter.startPosition < event.playbackPosition.streamPosition -> {
            val newState =
                copy(
                    contentStarted = true,
                    lastSegmentStarted = event.segmentPosition.getStreamSegment()
                )
            val startEvent: Observable<EventStreamsModule.Event> =
                just(
                    mapper.mapPlaybackEvent(
                        PlaybackEventType.START,
                        event,
                        event.playbackPosition,
                        false
                    )
                )
            val streamEvents: Observable<EventStreamsModule.Event> =
                buildEventStream(
                    inputEvents.startWith(event),
                    Duration(10000L),
                    mapper,
                    schedulerProvider
                )
            newState to startEvent.concatWith(streamEvents)
        }
        event.segmentPosition is AdPlaybackPosition.InAdPosition &&
            (event.segmentPosition as AdPlaybackPosition.InAdPosition).adBreak.startPosition < event.playbackPosition.streamPosition -> {
            // The ad branch leaves contentStarted unchanged, so the first chapter reached
            // afterwards still emits START.
            val newState =
                copy(lastSegmentStarted = event.segmentPosition.getStreamSegment())
            newState to buildProgressStream(
                inputEvents.startWith(event),
                Duration(10000L),
                mapper,
                schedulerProvider
            )
        }
        else -> this to null
    }
}

/**
 * Settles the end of a seek on its first ProgressEvent. prevState gives the paused flag from
 * before updateState set it to false.
 */
@Suppress("detekt.LongParameterList")
private fun MetaState.resolveStateChange(
    prevState: MetaState,
    event: ProgressEvent,
    inputEvents: Observable<PlayerEvent>,
    mapper: EventMapper,
    schedulerProvider: SchedulerProvider
): Pair<MetaState, Observable<EventStreamsModule.Event>?> {
    // A non-null segment means playback landed inside a chapter and tracking restarts there with a
    // new event stream.
    val resumedSegment = resolveResumeSegment(event)
    val stateChangeEvent = resumedSegment?.let {
        return@let Observable.concat(
            if (contentStarted && prevState.isPaused) {
                just(
                    mapper.mapPlaybackEvent(
                        PlaybackEventType.PAUSE_STOP,
                        event,
                        event.playbackPosition,
                        isPaused
                    )
                )
            } else Observable.empty(),
            just(
                mapper.mapPlaybackEvent(
                    if (contentStarted) PlaybackEventType.RESUME else PlaybackEventType.START,
                    event,
                    event.playbackPosition,
                    false
                )
            ),
            buildEventStream(
                inputEvents.startWith(event),
                Duration(10000L),
                mapper,
                schedulerProvider
            )
        )
    } ?: (
        when {
            // Without a resumed segment, events are emitted only if content had started and
            // playback was paused. In every other case the observable is null, and the stream
            // already running keeps emitting.
            contentStarted && prevState.isPaused -> {
                when {
                    // Landing in an ad break with a known seek destination emits PAUSE_STOP and
                    // RESUME, both at that destination rather than at the event's position. This
                    // short observable replaces the running inner stream, and no progress stream
                    // follows it.
                    event.segmentPosition is AdPlaybackPosition.InAdPosition &&
                        seekDestination != null ->
                        Observable.just(
                            mapper.mapPlaybackEvent(
                                PlaybackEventType.PAUSE_STOP,
                                event,
                                seekDestination,
                                false
                            ),
                            mapper.mapPlaybackEvent(
                                PlaybackEventType.RESUME,
                                event,
                                seekDestination,
                                false
                            )
                        )
                    // Landing at or before the start of a chapter emits only PAUSE_STOP, and no
                    // new stream is started.
                    event.segmentPosition is AdPlaybackPosition.InChapterPosition &&
                        (event.segmentPosition as AdPlaybackPosition.InChapterPosition).chapter.startPosition >= event.playbackPosition.streamPosition &&
                        prevState.isPaused -> {
                        just(
                            mapper.mapPlaybackEvent(
                                PlaybackEventType.PAUSE_STOP,
                                event,
                                event.playbackPosition,
                                isPaused
                            )
                        )
                    }
                    else -> null
                }
            }
            else -> null
        }
        )
    // Ending the seek also clears seekDestination and resets isStreamCompleted. lastSegmentStarted
    // changes only when a chapter was resumed.
    return copy(
        contentStarted = resumedSegment != null || contentStarted,
        isSeeking = false,
        seekDestination = null,
        isStreamCompleted = false,
        lastSegmentStarted = resumedSegment?.run { resumedSegment } ?: this.lastSegmentStarted
    ) to stateChangeEvent
}

/**
 * Only chapter positions can yield a segment; a position in an ad break always gives null.
 */
private fun MetaState.resolveResumeSegment(event: ProgressEvent): Segment? {
    return (event.segmentPosition as? AdPlaybackPosition.InChapterPosition)
        ?.let {
            when {
                // After stream completion, any chapter position counts as a resume, even at or
                // before the chapter's start.
                isStreamCompleted -> it.getStreamSegment()
                // Staying in the chapter already tracked, at or before its start, is not a resume.
                lastSegmentStarted is ChapterSegment &&
                        lastSegmentStarted.chapterIndex == it.chapterIndex &&
                        it.chapter.startPosition >= event.playbackPosition.streamPosition ->
                    null

                it.chapter.startPosition < event.playbackPosition.streamPosition ->
                    it.getStreamSegment()

                else -> null
            }
        }
}

/**
 * Marks a seek as started. Events are emitted only after stream completion, as SEEK_START then
 * PAUSE_START. Otherwise the observable is null, and the current inner stream keeps running
 * through the seek.
 */
private fun MetaState.buildSeekStart(
    event: SeekStartEvent,
    mapper: EventMapper
): Pair<MetaState, Observable<EventStreamsModule.Event>?> =
    when {
        isStreamCompleted ->
            copy(isSeeking = true) to Observable.just(
                mapper.mapPlaybackEvent(
                    PlaybackEventType.SEEK_START,
                    event,
                    event.playbackPosition,
                    true
                ),
                mapper.mapPlaybackEvent(
                    PlaybackEventType.PAUSE_START,
                    event,
                    event.playbackPosition,
                    true
                )
            )
        else -> copy(isSeeking = true) to null
    }
