/*
 * Exposes two output streams: active range states, each with a completion signal, and programmatic
 * seek responses.
 */
package com.ralranex.beam.kmp.player.boundarydetector

import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.ralranex.beam.kmp.player.timelinemanager.models.ActiveRangeState

import kotlinx.coroutines.flow.Flow

internal interface BoundaryFlows {
    val activeRangeFlow: Flow<ActiveRangeState>
    val programmaticSeekFlow: Flow<ProgrammaticSeekResponse.ProgrammaticSeek>
}
