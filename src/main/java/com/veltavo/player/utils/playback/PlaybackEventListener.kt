/*
 * Defines the callbacks for external pauses and interruptions; release has an empty default, so
 * only listeners holding resources override it.
 */
package com.veltavo.player.utils.playback

/**
 * Told when something outside the player stops playback: the app asks for a pause, or the system
 * interrupts playback (audio focus loss, audio output unplugged).
 */
interface PlaybackEventListener {
    fun onPauseRequested()

    fun onPlaybackInterrupted()

    /** Called when the player is released; a listener that holds nothing has nothing to do. */
    fun release() {}
}
