package com.veltavo.player.utils.playback

import com.veltavo.player.exoplayer.ExoPlayerEventHandler

internal class PlaybackLifecycleHandler(private val exoPlayerEventHandler: ExoPlayerEventHandler) :
    PlaybackEventListener {
    /**
     * User-requested pauses and interruptions are handled the same way.
     */
    override fun onPauseRequested() {
        pauseIfPlaying()
    }

    override fun onPlaybackInterrupted() {
        pauseIfPlaying()
    }

    /**
     * Despite the name, this only clears errors while playback is active and issues no pause.
     */
    private fun pauseIfPlaying() {
        if (exoPlayerEventHandler.isPlaybackActive()) {
            exoPlayerEventHandler.resetErrors()
        }
    }
}
