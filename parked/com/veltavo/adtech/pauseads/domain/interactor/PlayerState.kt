package com.veltavo.adtech.pauseads.domain.interactor

import com.veltavo.adtech.common.MediaPosition
import com.veltavo.adtech.common.Timestamp

/**
 * Player states seen by the pause ad logic; only Paused carries positions.
 */
sealed class PlayerState {
    data object Playing : PlayerState()

    /**
     * Keeps both the stream and the content position together with the wall-clock time of the
     * pause.
     */
    data class Paused(val streamPosition: MediaPosition, val contentPosition: MediaPosition, val wallClock: Timestamp) : PlayerState()

    data object Seeking : PlayerState()
    data object Scrubbing : PlayerState()
    data object Exiting : PlayerState()
}
