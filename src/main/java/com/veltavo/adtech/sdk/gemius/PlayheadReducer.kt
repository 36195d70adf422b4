/*
 * Folds player events into a PlaybackState, meant to be used as the accumulator of a scan.
 * Playing, paused and buffering events carry their playhead through toPlayhead. A seek start
 * builds a Seeked state from the intended position and the current playhead. Any other event
 * returns the previous state unchanged.
 */
package com.veltavo.adtech.sdk.gemius

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.gemius.PlaybackState
import com.veltavo.adtech.gemius.Playhead
import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.PlayheadData
import com.veltavo.player.common.models.timeline.Timeline
import kotlinx.coroutines.flow.StateFlow

class PlayheadReducer(
    private val toPlayhead: (PlayheadData) -> Playhead,
    private val timelineState: StateFlow<Timeline?>?,
) : (PlaybackState, PlayerEvent) -> PlaybackState {
    override fun invoke(
        prev: PlaybackState,
        next: PlayerEvent,
    ): PlaybackState {
        return when (next) {
            // PlayerStoppedEvent is the player's "playing" event.
            is PlayerEvent.PlayerStoppedEvent -> PlaybackState.Playing(toPlayhead(next.playhead))
            is PlayerEvent.PlayerPausedEvent -> PlaybackState.Paused(toPlayhead(next.playhead))
            is PlayerEvent.PlayerBufferingEvent -> if (prev is PlaybackState.Seeked) {
                // Already moved to the seeked state. Keep it.
                prev
            } else {
                // Buffering replaces any state except Seeked, so a seek stays visible until a
                // playing or paused event arrives.
                PlaybackState.Buffering(toPlayhead(next.playhead))
            }
            is PlayerEvent.SeekStartEvent -> {
                val intended = MediaPosition(next.intendedSeekPosition)
                val timeline = timelineState?.value
                // With a timeline, origin is the intended position minus ad time via
                // playheadExcludingAds; with a null timeline state or value, origin equals
                // intended.
                val origin = timeline?.let { intended.playheadExcludingAds(it) } ?: intended
                val intendedPlayhead = Playhead(intended, origin)
                // The intended playhead goes first and the current mapped playhead second.
                PlaybackState.Seeked(
                    intendedPlayhead,
                    toPlayhead(next.currentPlayheadData),
                )
            }
            else -> prev
        }
    }
}
