package com.ralranex.beam.kmp.player.seekmediator

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest

/** Manages seek operations and determines appropriate seek behavior. */
interface SeekMediator {

    /**
     * @see [SeekResolver.resolveSeek]
     */
    fun mediateSeek(
        seekRequest: SeekRequest,
        seekMediationResponse: SeekMediationResponse,
    ): SeekMediationResponse

    /**
     * Mediates the programmatic seek for a transition from [previousLeafRange] to [currentLeafRange].
     */
    fun mediateProgrammaticSeek(
        previousLeafRange: TimelineRange,
        currentLeafRange: TimelineRange,
        programmaticSeekResponse: ProgrammaticSeekResponse,
    ): ProgrammaticSeekResponse

    /**
     * Updates the timeline instance of the mediator.
     */
    fun updateTimeline(timeline: ManifestPeriod?)
}
