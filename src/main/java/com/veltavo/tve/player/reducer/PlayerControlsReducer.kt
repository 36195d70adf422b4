/*
 * Keeps one observable PipControlType state, starting at Initial, that reduceControls updates for
 * each dispatched action.
 */
package com.veltavo.tve.player.reducer

import com.veltavo.tve.player.model.PipControlType
import com.veltavo.tve.presentation.coroutines.providers.CoroutineDispatcherProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class PlayerControlsReducer(private val dispatcherProvider: CoroutineDispatcherProvider) : PlayerControlsStateReducer {
    override val state = MutableStateFlow<PipControlType>(PipControlType.Initial)

    override suspend fun dispatch(action: PlaybackAction) {
        // Runs on the provider's dispatcher and suspends the caller until the reduction ends.
        withContext(dispatcherProvider.dispatcher) {
            reduceControls(action, state)
        }
    }
}
