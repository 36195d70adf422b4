/*
 * Supplies a PlayerLifecycleObserver implemented by TestLifecycleObserver, which consumes the
 * player event observables registered under the EventBus type qualifier. It returns the same
 * interface type as LifecycleEventBridgeFactory.
 */
package com.veltavo.player.di

import com.veltavo.player.common.events.PlayerEventObservables
import com.veltavo.player.events.EventBus
import com.veltavo.player.utils.integration.test.TestLifecycleObserver
import com.veltavo.player.utils.lifecycle.PlayerLifecycleObserver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

class TestIntegrationHookFactory : (Scope, ParametersHolder) -> PlayerLifecycleObserver {
    companion object {
        val instance = TestIntegrationHookFactory()
    }

    /**
     * Parameters passed in at resolution are ignored.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): PlayerLifecycleObserver {
        return TestLifecycleObserver(
            eventConsumer = scope.get<PlayerEventObservables>(TypeQualifier(EventBus::class))
        )
    }
}
