/*
 * Implements SeekMediator by taking a response that was already computed and routing every
 * destination it carries through resolveDestination. Both mediation methods rebuild variants that
 * hold a destination with copy, and return variants without one as they are, so a response never
 * changes type. The response returned is therefore the one passed in. updateTimeline only stores
 * the latest period in a private field.
 */
package com.ralranex.beam.kmp.player.seekmediator.psdkseekmediator

import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.SeekMediator
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest

class PsdkSeekMediator : SeekMediator {

    private var timeline: ManifestPeriod? = null

    /**
     * Replaces the stored period; passing null clears it.
     */
    override fun updateTimeline(timeline: ManifestPeriod?) {
        this.timeline = timeline
    }

    /**
     * Each branch keeps the incoming variant, so a decision made earlier (allow, redirect to
     * content or redirect to ad break) passes through intact.
     */
    override fun mediateSeek(
        seekRequest: SeekRequest,
        seekMediationResponse: SeekMediationResponse
    ): SeekMediationResponse =
        when (seekMediationResponse) {
            is SeekMediationResponse.Allowed -> {
                seekMediationResponse.copy(
                    destinationMs = resolveDestination(seekMediationResponse.destinationMs)
                )
            }

            is SeekMediationResponse.RedirectToContent -> {
                // Rebuilt the same way as Allowed: only the destination is resolved, and the
                // variant stays RedirectToContent.
                seekMediationResponse.copy(
                    destinationMs = resolveDestination(seekMediationResponse.destinationMs)
                )
            }

            is SeekMediationResponse.RedirectToAdBreak -> {
                // Only destinationMs is resolved here; adBreak and snapbackDestinationMs are
                // carried over unchanged by copy.
                seekMediationResponse.copy(
                    destinationMs = resolveDestination(seekMediationResponse.destinationMs)
                )
            }

            is SeekMediationResponse.NoChange -> {
                // NoChange carries no destination, so it is returned as the same object.
                seekMediationResponse
            }
        }

    /**
     * Only the ProgrammaticSeek variant has a destination to resolve; the reason is kept by copy.
     */
    override fun mediateProgrammaticSeek(
        previousLeafRange: TimelineRange,
        currentLeafRange: TimelineRange,
        programmaticSeekResponse: ProgrammaticSeekResponse
    ): ProgrammaticSeekResponse =
        when (programmaticSeekResponse) {
            is ProgrammaticSeekResponse.ProgrammaticSeek -> {
                programmaticSeekResponse.copy(
                    destinationMs = resolveDestination(programmaticSeekResponse.destinationMs)
                )
            }

            else -> {
                // The sealed class has one other variant, NoSeek, which has nothing to resolve and
                // is returned as is.
                programmaticSeekResponse
            }
        }

    // PSDK applies no adjustment to the requested destination.
    fun resolveDestination(initialDestinationMs: StreamTime): StreamTime {
        // Because the input is returned directly, every copy above holds the same destination
        // value, e.g. an Allowed response comes back equal to the one passed in.
        return initialDestinationMs
    }
}
