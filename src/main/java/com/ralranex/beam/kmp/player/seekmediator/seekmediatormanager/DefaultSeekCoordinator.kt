/*
 * Chains seek mediators so each sees the result of the ones before it. A user seek starts as
 * allowed at the requested position and passes through the mediators in list order; a NoChange
 * result stops the chain early. A programmatic seek starts as NoSeek and always passes through
 * every mediator. At construction, a coroutine in the stream scope forwards each timeline from the
 * flow, including null, to all mediators.
 */
package com.ralranex.beam.kmp.player.seekmediator.seekmediatormanager

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.SeekMediator
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class DefaultSeekCoordinator(
    private val seekMediators: List<SeekMediator>,
    timelineUpdates: Flow<ManifestPeriod?>,
    streamScope: CoroutineScope,
) : SeekResolver {

    init {
        // This runs until streamScope is cancelled. A mediator only gets a timeline once the flow
        // emits it, so a seek can be resolved before any update has reached it.
        streamScope.launch {
            timelineUpdates.collect { timeline ->
                seekMediators.forEach { it.updateTimeline(timeline) }
            }
        }
    }

    override fun resolveSeek(seekRequest: SeekRequest): SeekMediationResponse {
        var mediationResponse: SeekMediationResponse =
            SeekMediationResponse.Allowed(seekRequest.seekDestinationPositionMs)
        for (seekMediator in seekMediators) {
            mediationResponse = seekMediator.mediateSeek(seekRequest, mediationResponse)
            // When a mediator answers NoChange, the later mediators never see this request.
            if (mediationResponse is SeekMediationResponse.NoChange) break
        }
        return mediationResponse
    }

    override fun resolveProgrammaticSeek(
        previousLeafRange: TimelineRange,
        currentLeafRange: TimelineRange
    ): ProgrammaticSeekResponse {
        var response: ProgrammaticSeekResponse = ProgrammaticSeekResponse.NoSeek
        for (seekMediator in seekMediators) {
            // Unlike resolveSeek there is no early exit here, so the last mediator's response is
            // the one returned.
            response =
                seekMediator.mediateProgrammaticSeek(previousLeafRange, currentLeafRange, response)
        }
        return response
    }
}
