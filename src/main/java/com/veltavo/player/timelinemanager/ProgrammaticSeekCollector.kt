package com.veltavo.player.timelinemanager

import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.veltavo.player.utils.log.PlayerLogger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies each programmatic seek the timeline manager emits (e.g. to skip or enter an ad break)
 * through the coordinator, like a mediated seek.
 */
internal class ProgrammaticSeekCollector(
    private val coordinator: SeekCoordinator
) : FlowCollector<ProgrammaticSeekResponse.ProgrammaticSeek> {
    override suspend fun emit(value: ProgrammaticSeekResponse.ProgrammaticSeek) {
        PlayerLogger.debug("Programmatic seek to ${value.destinationMs.timeMs} (${value.reason})")
        coordinator.onSeekPosition(value.destinationMs.timeMs)
    }
}
