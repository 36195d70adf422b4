/*
 * Creates the PlayerStateManager, which publishes to the listener registered under the EventBus
 * type qualifier. MobileNetworkCallbackFactory and PlaybackControllerFactory both resolve this
 * manager from the scope.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.events.PlayerEventListener
import com.veltavo.player.events.state.PlayerStateManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class EventStateFactory : (Scope, ParametersHolder) -> PlayerStateManager {
    companion object {
        val instance = EventStateFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerStateManager {
        return PlayerStateManager(
            eventPublisher = scope.get<PlayerEventListener>(TypeQualifier(EventBus::class))
        )
    }
}
