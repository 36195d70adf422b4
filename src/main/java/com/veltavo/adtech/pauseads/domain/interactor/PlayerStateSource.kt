/*
 * Exposes player changes as shared flows that several collectors can watch: states, position
 * events, stream-state updates and a paused flag.
 */
package com.veltavo.adtech.pauseads.domain.interactor

import kotlinx.coroutines.flow.SharedFlow

internal interface PlayerStateSource {
    val playerStates: SharedFlow<PlayerState>
    val playbackPositions: SharedFlow<PauseAdEvent>
    val pauseAdUpdates: SharedFlow<StreamState>
    val isPaused: SharedFlow<Boolean>
}
