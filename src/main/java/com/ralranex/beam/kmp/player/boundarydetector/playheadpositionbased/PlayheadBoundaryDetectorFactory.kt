package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased

import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetectorFactory
import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetectorImpl
import com.ralranex.beam.kmp.player.boundarydetector.BoundaryTransitionPublisherImpl
import com.ralranex.beam.kmp.player.boundarydetector.models.BoundaryDetectionStrategy
import com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased.models.BoundaryDetectorConfig
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Factory for creating a [PlayheadPositionBoundaryDetector] instance with playhead position-based detection.
 *
 * This factory creates a boundary detector that detects boundaries based on the playhead position.
 * @param boundaryDetectionStrategy The boundary detection strategy to use
 * @param maximumProgressIntervalMs Heartbeat interval (in ms) used while determining if playhead is inside an RS.
 * @param detectRangeEndEpsilonMs Tolerated epsilon (in ms) when checking if the playhead is inside current RS.
 */
internal class PlayheadBoundaryDetectorFactory(
    private val boundaryDetectionStrategy: BoundaryDetectionStrategy,
    private val maximumProgressIntervalMs: Duration,
    private val detectRangeEndEpsilonMs: Duration
) : BoundaryDetectorFactory {
    /**
     * Only PLAYHEAD_BASED is handled, so adding a strategy value makes this when non-exhaustive
     * and the factory stops compiling until it gets a branch.
     */
    override fun createBoundaryDetector(
        timelineState: StateFlow<ManifestPeriod?>,
        playbackState: StateFlow<PlaybackState>,
        playheadMs: SharedFlow<StreamTime>,
        seekMediatorManager: SeekResolver,
        streamScope: CoroutineScope,
    ): PlayheadPositionBoundaryDetector = when (boundaryDetectionStrategy) {
        BoundaryDetectionStrategy.PLAYHEAD_BASED -> {

            // Create playhead position-based boundary detector
            val activeRangeState = MutableSharedFlow<ActiveRangeState>()
            // These three flows are the only link between the publisher and the detector: the
            // publisher emits on them and the detector exposes or collects them, so both must
            // receive the same instances.
            val updatedPlayheadPositionMs = MutableSharedFlow<StreamTime>()
            // MutableSharedFlow() has no replay and no buffer, so an emit suspends until every
            // subscriber has taken it, and values emitted while nobody collects are lost.
            val programmaticSeekRequests = MutableSharedFlow<ProgrammaticSeekResponse.ProgrammaticSeek>()

            // Built before the detector because BoundaryDetectorImpl wraps it; the publisher
            // itself gets seekMediatorManager, not the raw playhead flow.
            val boundaryTransitionPublisher =
                BoundaryTransitionPublisherImpl(
                    seekMediatorManager = seekMediatorManager,
                    activeRangeState = activeRangeState,
                    programmaticSeekRequests = programmaticSeekRequests,
                    updatedPlayheadPositionMs = updatedPlayheadPositionMs,
                )

            // The raw playheadMs goes to the detector; updatedPlayheadPositionMs brings the
            // publisher's programmatic seek destinations back to it.
            PlayheadPositionBoundaryDetector(
                timelineState = timelineState,
                playbackState = playbackState,
                playheadMs = playheadMs,
                streamScope = streamScope,
                config = BoundaryDetectorConfig(
                    heartbeatDurationMs = maximumProgressIntervalMs,
                    detectRangeEndEpsilonMs = detectRangeEndEpsilonMs,
                ),
                listener = BoundaryDetectorImpl(boundaryTransitionPublisher),
                activeRangeFlow = activeRangeState,
                programmaticSeekFlow = programmaticSeekRequests,
                updatedPlayheadPositionMs = updatedPlayheadPositionMs,
            )
        }
    }
}
