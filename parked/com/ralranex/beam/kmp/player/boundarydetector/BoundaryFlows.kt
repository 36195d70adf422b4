package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState

import kotlinx.coroutines.flow.f

/**
 * Read side of the boundary detector: active range changes and programmatic seeks it produces.
 */
internal interface BoundaryFlows {
    val activeRangeFlow: f<ActiveRangeState>
    val programmaticSeekFlow: f<ProgrammaticSeekResponse.ProgrammaticSeek>
}
