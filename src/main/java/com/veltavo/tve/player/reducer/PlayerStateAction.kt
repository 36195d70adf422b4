/*
 * Defines what can happen to the player's presentation and the reducer that holds it.
 * reducePlayerEvent maps each action onto a PlayerEvent.
 */
package com.veltavo.tve.player.reducer

import com.veltavo.tve.player.model.PlayerEvent
import kotlinx.coroutines.flow.MutableStateFlow

/** What happened to what the player presents. */
sealed class PlayerStateAction {
    object Loading : PlayerStateAction()
    object AdStarted : PlayerStateAction()
    object AdEnded : PlayerStateAction()
    object ContentStarted : PlayerStateAction()
}

/** Holds what the player presents and reduces the actions into it. */
interface PlayerReducer {
    val state: MutableStateFlow<PlayerEvent>
    suspend fun dispatch(action: PlayerStateAction)
}

fun reducePlayerEvent(action: PlayerStateAction, state: MutableStateFlow<PlayerEvent>) {
    // Covers every action with no else, so a new action must be mapped here. An ad ending and
    // content starting both give ContentPlaying.
    state.value = when (action) {
        PlayerStateAction.Loading -> PlayerEvent.Loading
        PlayerStateAction.AdStarted -> PlayerEvent.AdPlaying
        PlayerStateAction.AdEnded, PlayerStateAction.ContentStarted -> PlayerEvent.ContentPlaying
    }
}
