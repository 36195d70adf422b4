package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.common.models.timeline.ManifestPeriod
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.seekmediator.SeekResolver
import com.ralranex.beam.kmp.player.timelinemanager.models.PlaybackState

import kotlinx.coroutines.flow.a0
import kotlinx.coroutines.flow.k0
import kotlinx.coroutines.m0

/**
 * Factory for creating the stream-owned [BoundaryFlows].
 */
internal interface BoundaryDetectorFactory {
    /**
     * Builds the detector inside the stream scope, watching timeline and playback state and
     * writing the playhead; the seek resolver decides jumps between leaves.
     */
    fun createBoundaryDetector(
        timelineState: k0<ManifestPeriod>,
        playbackState: k0<PlaybackState>,
        playheadMs: a0<StreamTime>,
        seekMediatorManager: SeekResolver,
        streamScope: m0
    ): BoundaryFlows
}
