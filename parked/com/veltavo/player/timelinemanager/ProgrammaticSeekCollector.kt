package com.veltavo.player.timelinemanager

import com.ralranex.beam.kmp.player.seekmediator.models.ProgrammaticSeekResponse
import com.veltavo.player.utils.log.PlayerLogger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies each programmatic seek from the timeline manager's bounds flow through the seek
 * coordinator, which posts the player seek to the UI scope.
 */
internal class ProgrammaticSeekCollector(
    private val seekCoordinator: SeekCoordinator
) : FlowCollector<ProgrammaticSeekResponse.ProgrammaticSeek> {

    override suspend fun emit(value: ProgrammaticSeekResponse.ProgrammaticSeek) {
        onProgrammaticSeek(value)
    }

    private suspend fun onProgrammaticSeek(programmaticSeek: ProgrammaticSeekResponse.ProgrammaticSeek) {
        PlayerLogger.debug("Programmatic Seek to Stream position: $programmaticSeek")
        seekCoordinator.onSeekPosition(programmaticSeek.destinationMs.timeMs)
    }
}
