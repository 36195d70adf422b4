/*
 * Models what the player is doing. Only the paused state carries data: stream and content
 * positions plus a wall-clock value.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.MediaPosition

sealed class PlayerState {
    data object PlayingState : PlayerState()

    data class PausedState(val streamPosition: MediaPosition, val contentPosition: MediaPosition, val wallClock: Long) : PlayerState()

    data object SeekingState : PlayerState()
    data object ScrubbingState : PlayerState()
    data object ExitingState : PlayerState()
}
