package com.veltavo.player.ui.overlay.upnext

import androidx.lifecycle.LiveData

/**
 * Up-next state a bound view reads, plus the three actions it can trigger.
 */
internal interface UpNextViewModelApi {

    val upNextState: LiveData<UpNextCountDownData?>
    val visibility: LiveData<UpNextEpisodeData?>
    val playheadMs: LiveData<Long?>
    val isPlaybackVisible: LiveData<Boolean>
    fun startCountdown()
    fun showEndCard()
    fun endCardClose()
}
