/*
 * Sealed set of two playback states: paused or playing.
 */
package com.ralranex.beam.kmp.player.timelinemanager.models

/**
 * Playback states.
 */
sealed class PlaybackState {
    data object Paused : PlaybackState()
    data object Playing : PlaybackState()
}
