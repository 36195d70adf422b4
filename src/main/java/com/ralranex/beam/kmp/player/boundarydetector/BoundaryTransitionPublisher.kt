/*
 * Public counterpart of BoundaryDetector's callbacks. BoundaryDetectorImpl forwards to it, and
 * BoundaryTransitionPublisherImpl turns the calls into flow emissions.
 */
package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange

interface BoundaryTransitionPublisher {
    suspend fun onLeafRangeEntered(leafRange: TimelineRange)
    suspend fun onLeafRangeChanged(
        previousLeafRange: TimelineRange?,
        currentLeafRange: TimelineRange,
        isStart: Boolean
    )
    suspend fun onLeafRangeExited(leafRange: TimelineRange)
}
