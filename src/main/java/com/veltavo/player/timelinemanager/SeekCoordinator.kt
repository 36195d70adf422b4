/*
 * Mediates user seeks through the timeline manager and also applies the programmatic seeks it
 * emits, so both paths meet in onSeekPosition. mediateSeek does its mediation on the background
 * scope and turns the response into either a stream position or nothing. onSeekPosition is also
 * what ProgrammaticSeekCollector calls. Every player seek is launched on the UI scope.
 */
package com.veltavo.player.timelinemanager

import com.veltavo.player.common.core.SeekRequest
import com.veltavo.player.common.models.PlaybackPosition
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.utils.log.PlayerLogger
import com.ralranex.beam.kmp.player.common.core.StreamTime
import com.ralranex.beam.kmp.player.seekmediator.models.SeekMediationResponse
import com.ralranex.beam.kmp.player.timelinemanager.TimelineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeekCoordinator(
    private val timelineManager: TimelineManager,
    private val exoPlayerWrapper: ExoPlayerWrapper,
    private val uiCoroutineScope: CoroutineScope,
    private val backgroundCoroutineScope: CoroutineScope
) {
    init {
        // Collection starts at construction and runs for as long as the background scope is
        // active, so programmatic seeks are applied even before any user seek.
        backgroundCoroutineScope.launch {
            timelineManager.getBoundsFlow()
                .collect(ProgrammaticSeekCollector(this@SeekCoordinator))
        }
    }

    fun mediateSeek(seekRequest: SeekRequest) {
        PlayerLogger.debug("Received mediateSeek request: $seekRequest")
        backgroundCoroutineScope.launch {
            // The player's SeekRequest is rewrapped as the timeline manager's own request type:
            // current 10000 and requested 95000 become StreamTime(10000) and StreamTime(95000).
            val response = timelineManager.seek(
                com.ralranex.beam.kmp.player.seekmediator.models.SeekRequest(
                    seekStartPositionMs = StreamTime(seekRequest.currentPlayheadMs),
                    seekDestinationPositionMs = StreamTime(seekRequest.requestedPlayheadMs)
                )
            )
            PlayerLogger.debug("Received TimelineManager SeekMediationResponse: $response")

            // Allowed and both redirects all carry the position to seek to. NoChange maps to null,
            // so no seek is launched.
            val streamPositionCsl: StreamTime? = when (response) {
                is SeekMediationResponse.Allowed -> response.destinationMs
                is SeekMediationResponse.RedirectToAdBreak -> response.destinationMs
                is SeekMediationResponse.RedirectToContent -> response.destinationMs
                is SeekMediationResponse.NoChange -> null
            }
            PlayerLogger.debug("Seek to Stream position: $streamPositionCsl")

            streamPositionCsl?.let { time ->
                onSeekPosition(time.timeMs)
            }
        }
    }

    internal fun onSeekPosition(positionMs: Long) {
        seekToPosition(positionMs)
    }

    private fun seekToPosition(positionMs: Long) {
        // Launching here makes onSeekPosition return before the seek is performed.
        uiCoroutineScope.launch {
            exoPlayerWrapper.seekToPlaybackPosition(PlaybackPosition.StreamPlaybackPosition(positionMs))
        }
    }
}
