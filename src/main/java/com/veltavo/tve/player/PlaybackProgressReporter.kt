/*
 * Forwards player progress reports to the playback progress use case, logging failures instead of
 * passing them on.
 */
package com.veltavo.tve.player

import com.veltavo.luna.domain.usecases.progress.PlaybackProgressReportUseCase
import com.veltavo.player.common.models.StreamMode
import com.veltavo.progress.ProgressReportUseCase
import io.reactivex.Completable
import timber.log.Timber

class PlaybackProgressReporter(
    private val playbackProgressReportingApi: PlaybackProgressReportUseCase
) : ProgressReportUseCase {

    /**
     * Report progress on playback
     */
    override fun reportProgress(
        streamMode: StreamMode,
        isFirstReport: Boolean,
        mediaId: String,
        positionMs: Long
    ): Completable {
        // Channel stream mode becomes true for the first flag, and mediaId fills both id
        // arguments; onErrorComplete turns any error into completion, so callers never see a
        // failure.
        return playbackProgressReportingApi.reportProgress(
            streamMode == StreamMode.Channel,
            isFirstReport,
            mediaId,
            mediaId,
            positionMs
        )
            .doOnError { Timber.e("ProgressReport Error:${it.message}") }
            .onErrorComplete()
    }
}
