/*
 * Recovers from an insufficient-memory playback error by capping the maximum video resolution
 * before each retry, then handing the retry itself to BaseErrorRecovery. The cap rises one tier
 * per retry, from LowestQuality at retryCount 0 to HighQuality at 3. buildSuccessReport names the
 * tier that was reached and wraps the text with lastError in a PlaybackRecoveryException.
 */
package com.veltavo.player.errors.recovery.usecases

import android.os.Handler
import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.errors.recovery.BaseErrorRecovery
import com.veltavo.player.errors.recovery.ErrorRecoveryRegistrar
import com.veltavo.player.errors.recovery.SuccessfulErrorRecoveryReport as SuccessfulRecoveryReport
import com.veltavo.player.events.state.PlayerStateManager
import com.veltavo.player.exoplayer.ExoPlayerWrapper
import com.veltavo.player.tracks.TrackSelectionController
import com.veltavo.player.utils.VideoResolution

internal class InsufficientMemoryRecovery(
    exoPlayerWrapper: ExoPlayerWrapper,
    errorRecoveryUseCaseRegistrar: ErrorRecoveryRegistrar,
    handler: Handler = Handler(),
    eventConsumer: PlayerEventObservables,
    playerStateManager: PlayerStateManager,
    private val trackSelectorWrapper: TrackSelectionController
) : BaseErrorRecovery(
    exoPlayerWrapper,
    errorRecoveryUseCaseRegistrar,
    handler,
    playerStateManager = playerStateManager,
    eventConsumer = eventConsumer
) {
    override fun retryPlayback() {
        // retryCount 0 to 3 each pick one tier. Any other count leaves the cap as it already is,
        // and the retry still goes ahead.
        when (retryCount) {
            0 -> {
                trackSelectorWrapper.setMaxVideoResolution(VideoResolution.LowestQuality)
            }
            1 -> {
                trackSelectorWrapper.setMaxVideoResolution(VideoResolution.LowQuality)
            }
            2 -> {
                trackSelectorWrapper.setMaxVideoResolution(VideoResolution.MediumQuality)
            }
            3 -> {
                trackSelectorWrapper.setMaxVideoResolution(VideoResolution.HighQuality)
            }
        }
        // Called after the cap is set, so the base retry starts only once the new limit is in
        // place.
        super.retryPlayback()
    }

    override fun buildSuccessReport(): SuccessfulRecoveryReport {
        // Counts here are shifted by one from retryPlayback: 1 names LowestQuality, which
        // retryPlayback applies at 0. A count of 0, or one above 4, reports Unknown.
        val resolution = when (retryCount) {
            1 -> VideoResolution.LowestQuality.toString()
            2 -> VideoResolution.LowQuality.toString()
            3 -> VideoResolution.MediumQuality.toString()
            4 -> VideoResolution.HighQuality.toString()
            else -> "Unknown"
        }
        val report = "Successfully recovered from insufficient memory error by restricting playback to max $resolution. $recoveryReport"
        return SuccessfulRecoveryReport(PlaybackRecoveryException(report, lastError))
    }
}
