package com.veltavo.adtech.pauseads.domain.interactor

import kotlinx.coroutines.flow.a0

/**
 * Streams of player signals consumed by the pause ad flow.
 */
internal interface PlayerStateSource {
    val playerStates: a0<PlayerState>
    val playbackPositions: a0<PlaybackPosition>
    val pauseAdUpdates: a0<StreamState>
    val isPaused: a0<Boolean>
}
