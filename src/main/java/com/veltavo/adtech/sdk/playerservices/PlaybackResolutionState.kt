package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamInfo

/**
 * Outcome of resolving playback info: success with the chosen stream, an error, or the player
 * leaving before resolution finished.
 */
internal sealed class PlaybackResolutionState {
    internal data class Success(
        val playbackInfoResolutionEndEvent:
            PlayerEvent.PlaybackInfoResolutionEndEvent,
        val selectedStream: StreamInfo
    ) : PlaybackResolutionState()

    /**
     * The error event is nullable, so an error state can exist without a player error event.
     */
    internal class ResolutionErrorState(val errorEvent: PlayerEvent.ErrorEvent?) :
        PlaybackResolutionState()

    /**
     * Stopped before resolution complete
     */
    internal data object ExitBeforeResolution : PlaybackResolutionState()

    /**
     * Switched to next stream before resolution complete
     */
    internal data object SwitchedToNextStreamBeforeResolution : PlaybackResolutionState()
}
