/*
 * Keeps one observable PlayerEvent state, starting at Initial, that reducePlayerEvent updates for
 * each dispatched action.
 */
package com.veltavo.tve.player.reducer

import com.veltavo.tve.player.model.PlayerEvent
import com.veltavo.tve.presentation.coroutines.providers.CoroutineDispatcherProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class PlayerStateReducer(private val dispatcherProvider: CoroutineDispatcherProvider) : PlayerReducer {

    override val state = MutableStateFlow<PlayerEvent>(PlayerEvent.Initial)

    override suspend fun dispatch(action: PlayerStateAction) {
        // Switches to the provider's dispatcher, so callers stay suspended until the new event has
        // been written.
        withContext(dispatcherProvider.dispatcher) {
            reducePlayerEvent(action, state)
        }
    }
}
