package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent

/**
 * How playback ended: completed normally, exited with an optional error, or switched streams.
 */
sealed class PlaybackExitState {
    data object Completed : PlaybackExitState()

    data class Exited(val error: PlayerEvent.ErrorEvent? = null) : PlaybackExitState()

    /**
     * Switched to next streamInfo
     */
    data object SwitchedToNextStream : PlaybackExitState()
}
