/*
 * Declares three suspend callbacks for a leaf timeline range being exited, entered or changed. The
 * change callback also carries a nullable previous range and an isStart flag.
 */
package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange

/**
 * Reacts to playhead progression through leaf timeline boundaries.
 */
internal interface BoundaryDetector {
    suspend fun onLeafRangeExited(
        leafRange: TimelineRange
    )

    suspend fun onLeafRangeEntered(
        leafRange: TimelineRange
    )

    /**
     * In BoundaryTransitionPublisherImpl, a null previousLeafRange skips seek resolution and
     * publishes currentLeafRange directly.
     */
    suspend fun onLeafRangeChanged(
        previousLeafRange: TimelineRange?,
        currentLeafRange: TimelineRange,
        isStart: Boolean
    )
}
