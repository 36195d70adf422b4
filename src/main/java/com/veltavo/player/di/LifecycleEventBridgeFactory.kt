/*
 * Supplies a PlayerLifecycleObserver implemented by EventBridge, which receives the player event
 * observables registered under the EventBus type qualifier. Callers see only the observer
 * interface.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.utils.EventBridge
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class LifecycleEventBridgeFactory :
    (Scope, ParametersHolder) -> PlayerLifecycleObserver {
    companion object {
        /**
         * The factory keeps no state, so one shared instance serves every resolution.
         */
        val instance = LifecycleEventBridgeFactory()
    }

    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerLifecycleObserver {
        return EventBridge(
            scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class))
        )
    }
}
