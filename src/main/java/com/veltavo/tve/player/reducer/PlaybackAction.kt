/*
 * Defines playback actions and the contract of a reducer that holds the picture-in-picture control
 * state. reduceControls is the step that maps an action onto that state.
 */
package com.veltavo.tve.player.reducer

import com.veltavo.tve.player.model.PipControlType
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * What playback does or is asked to do: the remote actions of a picture-in-picture window ([Play],
 * [Pause], [SkipForward], [SkipBackward]) and the player's own state changes.
 */
sealed class PlaybackAction {
    object Play : PlaybackAction()
    object Pause : PlaybackAction()
    object SkipForward : PlaybackAction()
    object SkipBackward : PlaybackAction()
    object PlayingState : PlaybackAction()
    object PausedState : PlaybackAction()
    object ProgressState : PlaybackAction()
    object ExitingState : PlaybackAction()
}

/** Holds the picture-in-picture control state and reduces playback actions into it. */
interface PlayerControlsStateReducer {
    val state: MutableStateFlow<PipControlType>
    suspend fun dispatch(action: PlaybackAction)
}

/**
 * A second name for the interface; both name one type.
 */
typealias ControlsReducer = PlayerControlsStateReducer

/**
 * Playing shows pause, paused shows play, an exit leaves no control; buffering and the remote
 * actions themselves keep the control shown.
 */
fun reduceControls(action: PlaybackAction, state: MutableStateFlow<PipControlType>) {
    // E.g. from Pause, PausedState gives Play and SkipForward leaves Pause. From Initial,
    // ProgressState keeps Initial, since only the three state changes write a new value.
    state.value = when (action) {
        PlaybackAction.PlayingState -> PipControlType.Pause
        PlaybackAction.PausedState -> PipControlType.Play
        PlaybackAction.ExitingState -> PipControlType.Idle
        else -> state.value
    }
}
