/*
 * Wraps one POST per report in a Completable, so nothing is sent until subscription, and each new
 * subscription sends again.
 */
package com.veltavo.luna.domain.usecases.progress

import com.veltavo.luna.data.api.LunaApi
import io.reactivex.Completable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sends the playback position of a video (or of a channel's current programme) to the backend, so
 * watching can resume there; the first report of a playback says so.
 */
class PlaybackProgressReportUseCase(private val api: LunaApi) {

    /** POSTs the report on the subscriber's thread; a refused or failed call errors. */
    fun reportProgress(
        isChannel: Boolean,
        isFirstReport: Boolean,
        videoId: String,
        playbackId: String,
        positionMs: Long
    ): Completable = Completable.fromAction {
        // LunaApi.post blocks and throws on a non-2xx reply, which fromAction turns into the
        // Completable's error; the answer body is discarded.
        api.post(
            PATH,
            buildJsonObject {
                put("videoId", videoId)
                put("playbackId", playbackId)
                put("channel", isChannel)
                put("firstReport", isFirstReport)
                // Sent as given, in milliseconds; no conversion happens here.
                put("positionMs", positionMs)
            }
        )
    }

    companion object {
        /**
         * Relative to the session's base URL.
         */
        private const val PATH = "progress"
    }
}
