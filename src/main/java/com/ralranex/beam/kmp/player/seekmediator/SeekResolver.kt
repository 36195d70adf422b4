package com.ralranex.beam.kmp.player.seekmediator

import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest

/**
 * Responsible for determining how seek operations should be processed.
 * Evaluates seek requests and provides the appropriate seek mediation response.
 */
interface SeekResolver {
    /**
     * Resolves a seek request and determines the appropriate response action.
     *
     * @param seekRequest The seek request to be processed
     * @return Response indicating how to handle the seek request
     */
    fun resolveSeek(seekRequest: SeekRequest): SeekMediationResponse

    /**
     * Resolves the programmatic seek for a transition from [previousLeafRange] to [currentLeafRange].
     */
    fun resolveProgrammaticSeek(
        previousLeafRange: TimelineRange,
        currentLeafRange: TimelineRange,
    ): ProgrammaticSeekResponse

}
