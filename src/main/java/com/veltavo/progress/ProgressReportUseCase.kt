/*
 * Contract for sending one playback position of a video, with its stream mode and a first-report
 * flag, as a Completable.
 */
package com.veltavo.progress

import com.veltavo.player.common.models.StreamMode
import io.reactivex.Completable

interface ProgressReportUseCase {
    fun reportProgress(
            streamMode: StreamMode,
            isFirstReport: Boolean,
            videoId: String,
            offsetMillis: Long
    ): Completable
}
