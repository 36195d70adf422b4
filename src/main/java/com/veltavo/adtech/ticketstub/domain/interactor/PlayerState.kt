/*
 * Models the player states the ticket stub flow reacts to: exiting, playing, and progress
 * snapshots that carry stream and content positions plus a wall clock value.
 */
package com.veltavo.adtech.ticketstub.domain.interactor

import com.veltavo.adtech.common.MediaPosition

internal sealed class PlayerState {
    data object ExitingState : PlayerState() {
        /**
         * Each toString here returns only the state name, so a logged state shows neither its
         * positions nor its wall clock.
         */
        override fun toString(): String = "Exiting"
    }

    data class PlayingState(
        val streamPosition: MediaPosition,
        val contentPosition: MediaPosition,
        val wallClock: Long,
    ) : PlayerState() {
        override fun toString(): String = "Playing"
    }

    data class ProgressState(
        val streamPosition: MediaPosition,
        val contentPosition: MediaPosition,
        val wallClock: Long,
    ) : PlayerState() {
        override fun toString(): String = "Progress"
    }
}
