/*
 * Wraps an AdSkipManager to rewrite user seeks and to add programmatic seeks when playback moves
 * from one leaf range to another. mediateSeek swaps any response other than NoChange for the
 * manager's own resolution and, if that resolution redirects into an ad break, stores its snapback
 * destination. mediateProgrammaticSeek marks a break watched once its last child leaf is left,
 * skips leaves of watched breaks, and issues the stored snapback on reaching a non-ad leaf. The
 * snapback field is shared state, so a redirect has to be mediated before the transition that uses
 * it.
 */
package com.ralranex.beam.kmp.player.seekmediator.gmssseekmediator

import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.models.timeline.LinearAdRange
import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.SeekMediator
import com.ralranex.beam.kmp.player.seekmediator.adskipmanager.AdSkipManager
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekReason
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest

/**
 * GMSS-specific implementation of [SeekMediator] interface.
 *
 * This mediator coordinates seek operations with ad break management for GMSS content.
 * It delegates parts of the seek functionality to [adSkipManager].
 */
class GmssSeekMediator(
    val adSkipManager: AdSkipManager,
) : SeekMediator {

    /**
     * Set only by mediateSeek from a RedirectToAdBreak; any other resolution resets it to null,
     * and one snapback consumes it.
     */
    var snapbackPosition: StreamTime? = null

    fun isLastChildLeaf(leaf: TimelineRange): Boolean {
        // Identity check: true only for the final child of its ad break, so leaving this leaf
        // means the whole break has played.
        return leaf is LinearAdRange && leaf.parent.children.lastOrNull() === leaf
    }

    /**
     * Helper function to check if an ad parent is an already watched ad break.
     */
    fun isWatchedAdBreakLeaf(leaf: TimelineRange): Boolean {
        return leaf is LinearAdRange && adSkipManager.isAdBreakWatched(leaf.parent.adBreakIndex)
    }

    override fun updateTimeline(timeline: ManifestPeriod?) {
        adSkipManager.updateTimeline(timeline)
    }

    override fun mediateSeek(
        seekRequest: SeekRequest,
        seekMediationResponse: SeekMediationResponse,
    ): SeekMediationResponse {
        // NoChange from upstream is passed through; any other incoming response is discarded and
        // resolved again by the manager.
        return if (seekMediationResponse != SeekMediationResponse.NoChange) {
            val newResolution = adSkipManager.resolveSeek(seekRequest)
            snapbackPosition = (newResolution as? SeekMediationResponse.RedirectToAdBreak)?.let {
                it.snapbackDestinationMs
            }
            newResolution
        } else {
            seekMediationResponse
        }
    }

    @Suppress("NAME_SHADOWING")
    override fun mediateProgrammaticSeek(
        previousLeafRange: TimelineRange,
        currentLeafRange: TimelineRange,
        programmaticSeekResponse: ProgrammaticSeekResponse,
    ): ProgrammaticSeekResponse {
        var programmaticSeekResponse = programmaticSeekResponse
        // Runs before the checks below, so a break finished by this transition already counts as
        // watched.
        if (isLastChildLeaf(previousLeafRange)) {
            adSkipManager.markAdBreakWatched((previousLeafRange as LinearAdRange).parent.adBreakIndex)
        }
        when {
            // Takes priority over snapback: entering a watched break jumps to
            // getAdBreakSeekPosition, which is the break end for a postroll and otherwise the
            // start of the next content.
            isWatchedAdBreakLeaf(currentLeafRange) -> {
                programmaticSeekResponse = ProgrammaticSeekResponse.ProgrammaticSeek(
                    destinationMs = adSkipManager.getAdBreakSeekPosition((currentLeafRange as LinearAdRange).parent),
                    reason = ProgrammaticSeekReason.SKIP_ALREADY_WATCHED_AD_BREAK,
                )
            }

            // The let body assigns the seek, clears the field and returns Unit, which is non-null,
            // so this branch matches only when a snapback was pending and the current leaf is not
            // an ad; its body has nothing left to do.
            currentLeafRange !is LinearAdRange && snapbackPosition?.let {
                programmaticSeekResponse = ProgrammaticSeekResponse.ProgrammaticSeek(
                    destinationMs = snapbackPosition ?: StreamTime(0),
                    reason = ProgrammaticSeekReason.SNAPBACK,
                )
                snapbackPosition = null
            } != null -> {
                // Already consumed in the condition above
            }
        }
        // The input response comes back unchanged when neither case applies.
        return programmaticSeekResponse
    }
}
