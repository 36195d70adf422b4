package com.veltavo.player.exoplayer.mappers

import androidx.media3.common.Player

import com.veltavo.player.common.events.PlayerEvent

class PlaybackStateMapper(
    private val exoPlayerState: Int,
    private val playWhenReady: Boolean,
) {
    fun toEvent(): PlayerEvent {
        // Every state not matched here, idle included, becomes a ready event. PlayerStoppedEvent
        // is the event its readers take as "playback started or resumed".
        return when (exoPlayerState) {
            Player.STATE_BUFFERING -> PlayerEvent.PlayerBufferingEvent()
            // READY counts as playing only while playWhenReady is set, otherwise as paused.
            Player.STATE_READY -> {
                if (playWhenReady) {
                    PlayerEvent.PlayerStoppedEvent()
                } else {
                    PlayerEvent.PlayerPausedEvent()
                }
            }
            Player.STATE_ENDED -> PlayerEvent.PlayerCompletedEvent()
            else -> PlayerEvent.PlayerReadyEvent()
        }
    }
}
