/*
 * Sends one-shot finished-playback signals from player code to the screen hosting it, through a
 * SharedFlow that keeps no replay.
 */
package com.veltavo.tve.player.helper

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Tells the screen hosting a player that playback is finished and it should leave: with the series
 * watched to its end and the video that was playing, when known.
 */
class PlaybackHelper {

    data class FinishedPlayback(val completelyWatchedSeriesId: String?, val playingVideoId: String?)

    /** Not replayed: a screen that starts watching later is not told of an earlier finish. */
    private val finished = MutableSharedFlow<FinishedPlayback>(extraBufferCapacity = 1)

    val finishedPlayback: SharedFlow<FinishedPlayback> = finished

    fun finishPlayback(completelyWatchedSeriesId: String? = null, playingVideoId: String? = null) {
        // Never suspends. With no collector the signal is lost; otherwise one signal can wait in
        // the buffer, and further ones are dropped until it is taken.
        finished.tryEmit(FinishedPlayback(completelyWatchedSeriesId, playingVideoId))
    }
}
