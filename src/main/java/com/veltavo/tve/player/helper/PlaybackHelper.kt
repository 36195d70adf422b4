package com.veltavo.tve.player.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells the screen hosting a player that playback is finished and it should leave: with the series
 * watched to its end and the video that was playing, when known.
 */
class PlaybackHelper {

    data class FinishedPlayback(val completelyWatchedSeriesId: String?, val playingVideoId: String?)

    private val finished = MutableLiveData<FinishedPlayback>()

    val finishedPlayback: LiveData<FinishedPlayback> = finished

    fun finishPlayback(completelyWatchedSeriesId: String? = null, playingVideoId: String? = null) {
        finished.postValue(FinishedPlayback(completelyWatchedSeriesId, playingVideoId))
    }
}
