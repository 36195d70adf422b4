/*
 * Runs one stream at a time. setStreamMetadata resets state, then launches a job that builds a
 * timeline provider, a seek resolver and a boundary detector and pipes their outputs into the
 * manager's flows. Callers push the playhead and playback state in, and read the timeline, the
 * active range state and programmatic seeks out. Seek requests go through the current resolver.
 * Both clearSeekState and each new stream cancel the previous job and clear the flows, and destroy
 * cancels the whole scope, after which nothing launches again.
 */
package com.ralranex.beam.kmp.player.timelinemanager

import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetectorFactory
import com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased.PlayheadBoundaryDetectorFactory
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.seekmediator.SeekResolverFactory
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamManifest
import com.ralranex.beam.kmp.player.timelinemanager.models.StreamMetadata
import com.ralranex.beam.kmp.player.timelineprovider.TimelineProviderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.shareIn
import kotlin.coroutines.CoroutineContext

/**
 * Manages a Stream by coordinating configured [TimelineProvider], [SeekResolver], and [BoundaryDetector] implementations.
 */
internal class TimelineManagerImpl(
    private val config: TimelineManagerConfig,
    private val timelineProviderFactory: TimelineProviderFactory,
    private val seekMediatorManagerFactory: SeekResolverFactory,
    private val rangeBoundaryDetectorFactory: BoundaryDetectorFactory = PlayheadBoundaryDetectorFactory(
        config.boundaryDetectionStrategy,
        config.maximumProgressIntervalMs,
        config.detectRangeEndEpsilonMs
    ),
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : TimelineManager {

    /**
     * All jobs and shared flows live in this one scope, so destroy stops every one of them
     * together.
     */
    private val scope = CoroutineScope(coroutineContext)
    /**
     * The job of the current stream; it is null before the first setStreamMetadata.
     */
    private var activeJob: Job? = null
    private var seekMediator: SeekResolver? = null

    /**
     * A StateFlow keeps only its latest value, so a late subscriber still sees the current
     * timeline or range state, and equal consecutive values are not re-emitted.
     */
    private val timelineFlow = MutableStateFlow<ManifestPeriod?>(null)
    private val streamFlow = MutableStateFlow<ActiveRangeState?>(null)
    /**
     * A SharedFlow with no replay, so programmatic seeks emitted while nobody collects
     * getBoundsFlow are dropped.
     */
    private val seekStatusFlow = MutableSharedFlow<ProgrammaticSeekResponse.ProgrammaticSeek>()

    /**
     * Eager sharing starts collecting at construction, so a range change is captured even before
     * anyone subscribes; null states from resets are skipped.
     */
    private val selectedTimelineFlow = streamFlow.filterNotNull().map { it.activeRange to it.playedFromRangeStart }
        .shareIn(scope, SharingStarted.Eagerly)

    private val timelineItemFlow = streamFlow.mapLatest {
        // completed is awaited and may never finish; mapLatest drops that wait when a newer state
        // arrives, so only the range of the latest state whose completion resolved true is
        // emitted.
        if (it?.completed?.await() == true) it.activeRange else null
    }.filterNotNull().shareIn(scope, SharingStarted.Eagerly)

    /**
     * Starts as Paused, the same state that resetState restores.
     */
    private val playbackStateFlow = MutableStateFlow<PlaybackState>(PlaybackState.Paused)
    /**
     * With no collector yet, for example before the detector exists, emit returns at once and the
     * position is lost.
     */
    private val positionFlow = MutableSharedFlow<StreamTime>()
    /**
     * These two flows are handed to each new timeline provider as its manifest and timed-metadata
     * inputs.
     */
    private val timelineEventFlow = MutableSharedFlow<StreamManifest>()
    private val outputFlow = MutableSharedFlow<List<Any>>()

    /**
     * Returns the live mutable flow itself, not a read-only view.
     */
    override fun getTimeline(): MutableStateFlow<ManifestPeriod?> {
        return timelineFlow
    }

    override fun getTimelineState(): MutableStateFlow<ActiveRangeState?> {
        return streamFlow
    }

    override fun getBoundsFlow(): MutableSharedFlow<ProgrammaticSeekResponse.ProgrammaticSeek> {
        return seekStatusFlow
    }

    override fun seek(seekRequest: SeekRequest): SeekMediationResponse {
        // If the mediator has not been set at this point, allow the seek to continue without any kind of filtering on it
        return seekMediator?.resolveSeek(seekRequest) ?: SeekMediationResponse.Allowed(
            seekRequest.seekDestinationPositionMs
        )
    }

    /**
     * The reset runs synchronously before launch, so the previous stream's job is already
     * cancelled when the new one starts.
     */
    override fun setStreamMetadata(streamMetadata: StreamMetadata) {
        resetState()
        // All three components are created inside this job and given its scope, so their lifetime
        // ends with the next reset or with destroy.
        activeJob = scope.launch {
            val timelineState = timelineProviderFactory.createTimelineProvider(
                streamMetadata = streamMetadata,
                manifestUpdates = timelineEventFlow,
                timedMetadataUpdates = outputFlow,
                streamScope = this
            )

            // The resolver is given timelineFlow, which receives this provider's timeline once the
            // first forwarding coroutine below starts.
            val seekResolver = seekMediatorManagerFactory.createResolver(
                timelineState = getTimeline(),
                streamScope = this
            )
            // Seeks arriving before this assignment pass through unfiltered; the previous stream's
            // resolver is not cleared by resetState and keeps answering until this line runs.
            seekMediator = seekResolver

            // The detector is handed the same resolver that seek now consults, along with the
            // timeline, playback state and playhead flows.
            val boundaryDetector = rangeBoundaryDetectorFactory.createBoundaryDetector(
                timelineState = getTimeline(),
                playbackState = playbackStateFlow,
                playheadMs = positionFlow,
                seekMediatorManager = seekResolver,
                streamScope = this
            )

            // Each forwarding runs in its own child coroutine because collect does not return
            // while its source is active; done in sequence, the second and third forwardings would
            // never start.
            launch {
                timelineState.timelineState.collect(timelineFlow)
            }

            launch {
                // Every active range state the detector reports is copied into streamFlow, where
                // equal consecutive states collapse into one.
                boundaryDetector.activeRangeFlow.collect(streamFlow)
            }

            launch {
                boundaryDetector.programmaticSeekFlow.collect(seekStatusFlow)
            }
        }
    }

    override fun destroy() {
        // After cancelling the scope, later launches here never run, so updates after destroy are
        // dropped silently.
        scope.cancel()
    }

    override fun updatePlayhead(positionMs: Long) {
        // positionFlow has no replay or buffer, so emit suspends until collectors take the value;
        // launching keeps the caller from blocking, but emission order across calls is not
        // guaranteed.
        scope.launch {
            positionFlow.emit(StreamTime(positionMs))
        }
    }

    /**
     * The value is set synchronously, and a StateFlow keeps only the latest value, so quick
     * successive changes may reach the detector as just the final state.
     */
    override fun setPlaybackState(playbackState: PlaybackState) {
        playbackStateFlow.value = playbackState
    }

    /**
     * Only resets: no new job starts, so the flows stay empty until the next setStreamMetadata.
     */
    override fun clearSeekState() {
        resetState()
    }

    private fun resetState() {
        // Cancelling the previous job also cancels the provider, resolver and detector children
        // launched inside it, so two streams never feed the same flows at once.
        activeJob?.cancel()
        // Timeline subscribers receive null, meaning no stream is loaded.
        timelineFlow.value = null
        // The pending completion of the outgoing state is cancelled before the flow is cleared, so
        // the mapLatest collector waiting on it stops instead of emitting an item from the
        // previous stream.
        streamFlow.value?.completed?.cancel()
        streamFlow.value = null
        // Paused is the starting state again, so a new boundary detector does not inherit playback
        // from the previous stream.
        playbackStateFlow.value = PlaybackState.Paused
    }
}
