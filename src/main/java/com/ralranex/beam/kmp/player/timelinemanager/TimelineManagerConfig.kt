package com.ralranex.beam.kmp.player.timelinemanager

import com.ralranex.beam.kmp.player.boundarydetector.models.BoundaryDetectionStrategy
import com.ralranex.beam.kmp.player.common.core.Duration

/**
 * The two Duration values are named in milliseconds.
 */
data class TimelineManagerConfig(
    val boundaryDetectionStrategy: BoundaryDetectionStrategy,
    val maximumProgressIntervalMs: Duration,
    val detectRangeEndEpsilonMs: Duration
)
