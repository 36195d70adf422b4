/*
 * Describes how playback ended: it completed, failed with an optional error event, or switched to
 * the next stream.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent

sealed class PlaybackExitState {
    data object CompletedExitState : PlaybackExitState()

    data class ExitedWithErrorState(val errorEvent: PlayerEvent.ErrorEvent? = null) : PlaybackExitState()

    /**
     * Switched to next streamInfo
     */
    data object SwitchedToNextStreamExitState : PlaybackExitState()
}
