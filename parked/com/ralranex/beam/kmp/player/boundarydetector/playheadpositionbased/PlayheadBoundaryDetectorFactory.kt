package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased

import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetectorFactory
import com.ralranex.beam.kmp.player.boundarydetector.BoundaryDetectorImpl
import com.ralranex.beam.kmp.player.boundarydetector.BoundaryTransitionPublisherImpl
import com.ralranex.beam.kmp.player.boundarydetector.models.BoundaryDetectionStrategy
import com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased.models.BoundaryDetectorConfig
import com.ralranex.beam.kmp.player.common.core.Duration
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Factory for creating a [PlayheadPositionBoundaryDetector] instance with playhead position-based detection.
 *
 * This factory creates a boundary detector that detects boundaries based on the playhead position.
 * @param boundaryDetectionStrategy The boundary detection strategy to use
 * @param maximumProgressIntervalMs Heartbeat interval (in ms) used while determining if playhead is inside an RS.
 * @param detectRangeEndEpsilonMs Tolerated epsilon (in ms) when checking if the playhead is inside current RS.
 */
class PlayheadBoundaryDetectorFactory(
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
        playheadMs: Flow<StreamTime>,
        seekMediatorManager: SeekResolver,
        streamScope: CoroutineScope,
    ): PlayheadPositionBoundaryDetector = when (boundaryDetectionStrategy) {
        BoundaryDetectionStrategy.PLAYHEAD_BASED -> {

            // Create playhead position-based boundary detector
            val activeRangeState = MutableSharedFlow<TimelineRange?>()
            // These three flows are the only link between the detector and the publisher: the
            // detector is given them to emit on and the publisher is given them to collect, so
            // both must receive the same instances.
            val updatedPlayheadPositionMs = MutableSharedFlow<StreamTime>()
            // MutableSharedFlow() has no replay and no buffer, so an emit suspends until every
            // subscriber has taken it, and values emitted before the publisher subscribes are
            // lost.
            val pendingCompletion = MutableSharedFlow<Unit>()

            // Built before the detector because BoundaryDetectorImpl wraps it; the publisher
            // itself gets seekMediatorManager, not the raw playhead flow.
            val boundaryTransitionPublisher =
                BoundaryTransitionPublisherImpl(
                    seekMediatorManager = seekMediatorManager,
                    activeRangeState = activeRangeState,
                    playheadMs = updatedPlayheadPositionMs,
                    pendingCompletion = pendingCompletion,
                )

            // The raw playheadMs goes to the detector, while the publisher sees only
            // updatedPlayheadPositionMs, which the detector emits.
            PlayheadPositionBoundaryDetector(
                timelineState = timelineState,
                playbackState = playbackState,
                playheadMs = playheadMs,
                streamScope = streamScope,
                parameters = BoundaryDetectorConfig(
                    heartbeatDurationMs = maximumProgressIntervalMs,
                    detectRangeEndEpsilonMs = detectRangeEndEpsilonMs,
                ),
                pendingCompletion = pendingCompletion,
                boundaryDetector = BoundaryDetectorImpl(boundaryTransitionPublisher),
                activeRangeState = activeRangeState,
                updatedPlayheadPositionMs = updatedPlayheadPositionMs,
            )
        }
    }
}
