/*
 * Turns leaf-range transitions into emissions on injected shared flows and tracks a completion
 * signal for the last published range. When there is a previous range, the SeekResolver decides
 * whether a programmatic seek replaces the current one. Entering a range completes the signal with
 * true, and exiting completes it with false.
 */
package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.common.extensions.findLeafRange
import com.ralranex.beam.kmp.player.common.extensions.getRootTimeline
import com.ralranex.beam.kmp.player.common.extensions.isAtRangeStart
import com.ralranex.beam.kmp.player.common.models.timeline.TimelineRange
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow

internal class BoundaryTransitionPublisherImpl(
    private val seekMediatorManager: SeekResolver,
    private val activeRangeState: MutableSharedFlow<ActiveRangeState>,
    private val programmaticSeekRequests: MutableSharedFlow<ProgrammaticSeekResponse.ProgrammaticSeek>,
    private val updatedPlayheadPositionMs: MutableSharedFlow<StreamTime>
) : BoundaryTransitionPublisher {
    
    /**
     * Holds the deferred of the last published ActiveRangeState and is never cleared. A
     * CompletableDeferred completes only once, so later enter or exit calls on the same deferred
     * have no effect.
     */
    private var pendingCompletion: CompletableDeferred<Boolean>? = null

    override suspend fun onLeafRangeEntered(
        leafRange: TimelineRange
    ) {
        pendingCompletion?.complete(true)
    }

    override suspend fun onLeafRangeChanged(
        previousLeafRange: TimelineRange?,
        currentLeafRange: TimelineRange,
        isStart: Boolean
    ) {
        if (previousLeafRange == null) {
            publishActiveRange(
                leafRange = currentLeafRange,
                isStart = isStart
            )
            return
        }

        val response = seekMediatorManager.resolveProgrammaticSeek(
            previousLeafRange = previousLeafRange,
            currentLeafRange = currentLeafRange
        )

        if (response is ProgrammaticSeekResponse.ProgrammaticSeek) {
            // The order is fixed: the destination goes to the playhead flow first, then the
            // destination's leaf range is published, and only then is the seek request emitted.
            updatedPlayheadPositionMs.emit(
                response.destinationMs
            )
            publishProgrammaticSeek(
                leafRange = currentLeafRange,
                programmaticSeek = response
            )
            programmaticSeekRequests.emit(response)
            return
        }

        // Any response other than ProgrammaticSeek publishes the current range with the caller's
        // isStart.
        publishActiveRange(
            leafRange = currentLeafRange,
            isStart = isStart
        )
    }

    override suspend fun onLeafRangeExited(leafRange: TimelineRange) {
        pendingCompletion?.complete(false)
    }

    private suspend fun publishActiveRange(
        leafRange: TimelineRange,
        isStart: Boolean
    ) {
        // A fresh deferred is created for each publish so that a consumer of activeRangeState can
        // await whether this range was entered (true) or exited (false).
        val currentPendingCompletion = CompletableDeferred<Boolean>()
        activeRangeState.emit(
            ActiveRangeState(
                activeRange = leafRange,
                playedFromRangeStart = isStart,
                completed = currentPendingCompletion
            )
        )
        // Tracked only once the range state has been delivered.
        this.pendingCompletion = currentPendingCompletion
    }

    private suspend fun publishProgrammaticSeek(
        leafRange: TimelineRange,
        programmaticSeek: ProgrammaticSeekResponse.ProgrammaticSeek
    ) {
        val root = leafRange.getRootTimeline() ?: return
        // If no root or no leaf containing destinationMs is found, nothing is published and the
        // earlier pending signal stays tracked.
        val destinationLeafRange = root.findLeafRange(programmaticSeek.destinationMs) ?: return
        publishActiveRange(
            leafRange = destinationLeafRange,
            isStart = destinationLeafRange.isAtRangeStart(programmaticSeek.destinationMs)
        )
    }
}
