/*
 * Declares how a BoundaryFlows instance is built from the stream's timeline state, playback state
 * and playhead flow, together with a SeekResolver and a coroutine scope.
 */
package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Factory for creating the stream-owned [BoundaryFlows].
 */
internal interface BoundaryDetectorFactory {
    /**
     * The StateFlow inputs let an implementation read the current ManifestPeriod and playback
     * state at any time as well as react to later updates.
     */
    fun createBoundaryDetector(
        timelineState: StateFlow<ManifestPeriod?>,
        playbackState: StateFlow<PlaybackState>,
        playheadMs: SharedFlow<StreamTime>,
        seekMediatorManager: SeekResolver,
        streamScope: CoroutineScope
    ): BoundaryFlows
}
