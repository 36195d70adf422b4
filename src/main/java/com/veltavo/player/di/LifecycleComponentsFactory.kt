/*
 * Constructs the player lifecycle adapter from scope dependencies. Three unqualified ones are
 * matched by position, the event bus comes from its type qualifier, and one more may be missing.
 */
package com.veltavo.player.di

import com.veltavo.player.events.EventBus
import com.veltavo.player.utils.lifecycle.PlayerLifecycleAdapter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope

internal object LifecycleComponentsFactory : (Scope, ParametersHolder) -> PlayerLifecycleAdapter {
    override fun invoke(scope: Scope, params: ParametersHolder): PlayerLifecycleAdapter {
        return PlayerLifecycleAdapter(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(TypeQualifier(EventBus::class)),
            // optional dependency, may be absent from the scope
            scope.getOrNull(),
        )
    }
}
