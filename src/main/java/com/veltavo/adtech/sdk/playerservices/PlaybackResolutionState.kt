/*
 * Describes how playback-info resolution ended: success with its end event and selected stream, an
 * error, or an exit or stream switch before it finished.
 */
package com.veltavo.adtech.sdk.playerservices

import com.veltavo.player.common.events.PlayerEvent
import com.veltavo.player.common.models.StreamInfo

sealed class PlaybackResolutionState {
    data class ResolutionSuccessState(
        val playbackInfoResolutionEndEvent:
            PlayerEvent.PlaybackInfoResolutionEndEvent,
        val selectedStream: StreamInfo
    ) : PlaybackResolutionState()

    /**
     * This is not a data class, so instances compare by identity and print no fields.
     */
    class ResolutionErrorState(val errorEvent: PlayerEvent.ErrorEvent?) :
        PlaybackResolutionState()

    /**
     * Stopped before resolution complete
     */
    data object ExitBeforeResolution : PlaybackResolutionState()

    /**
     * Switched to next stream before resolution complete
     */
    data object SwitchedToNextStreamBeforeResolution : PlaybackResolutionState()
}
