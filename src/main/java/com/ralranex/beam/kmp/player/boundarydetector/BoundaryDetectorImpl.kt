/*
 * Forwards each BoundaryDetector callback unchanged to the injected BoundaryTransitionPublisher.
 * The detector adds no state or filtering of its own, so all transition logic lives in the
 * publisher.
 */
package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange

internal class BoundaryDetectorImpl(
    val publisher: BoundaryTransitionPublisher
) : BoundaryDetector {

    override suspend fun onLeafRangeExited(leafRange: TimelineRange) {
        publisher.onLeafRangeExited(leafRange)
    }

    override suspend fun onLeafRangeEntered(leafRange: TimelineRange) {
        publisher.onLeafRangeEntered(leafRange)
    }

    override suspend fun onLeafRangeChanged(
        previousLeafRange: TimelineRange?,
        currentLeafRange: TimelineRange,
        isStart: Boolean
    ) {
        // Arguments are passed by name because both ranges share a type, so a positional call
        // could silently swap previous and current if the parameter order changed.
        publisher.onLeafRangeChanged(
            previousLeafRange = previousLeafRange,
            currentLeafRange = currentLeafRange,
            isStart = isStart
        )
    }
}
