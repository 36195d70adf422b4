package com.ralranex.beam.kmp.player.boundarydetector.playheadpositionbased.models

import com.ralranex.beam.kmp.player.common.core.Duration

/**
 * BoundaryDetectorConfig defines configurable properties for boundary detection logic.
 *
 * @property heartbeatDurationMs Duration in milliseconds for the heart beat to check if playhead falls outside active range
 * @property detectRangeEndEpsilonMs Epsilon value to calculate if endtime of active range is equivalent to playhead position.
 */
data class BoundaryDetectorConfig(
    val heartbeatDurationMs: Duration,
    val detectRangeEndEpsilonMs: Duration,
)
