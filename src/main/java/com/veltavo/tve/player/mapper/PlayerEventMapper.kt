package com.veltavo.tve.player.mapper

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.events.SessionAware
import com.veltavo.tve.player.reducer.PlaybackAction

class PlayerEventMapper {

    /**
     * Only stopped (the player's idle state, PlayerReadyEvent), buffering and paused events have
     * their own action; every other session event, playing (PlayerStoppedEvent) among them, maps to
     * PlayingState.
     */
    fun toReducerAction(param: SessionAware) = when (param) {
        is PlayerEvent.PlayerReadyEvent -> PlaybackAction.ExitingState
        is PlayerEvent.PlayerBufferingEvent -> PlaybackAction.ProgressState
        is PlayerEvent.PlayerPausedEvent -> PlaybackAction.PausedState
        else -> PlaybackAction.PlayingState
    }

}
