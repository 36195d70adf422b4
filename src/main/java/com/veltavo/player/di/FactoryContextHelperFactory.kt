/*
 * Builds a ClosedCaptionsManagerWrapper by looking up the unqualified Context in the Koin scope
 * and passing it to the constructor. If no Context definition is reachable, the lookup throws.
 */
package com.veltavo.player.di

import android.content.Context
import com.veltavo.player.utils.ClosedCaptionsManagerWrapper
import org.koin.core.scope.Scope

internal object FactoryContextHelperFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, ClosedCaptionsManagerWrapper> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): ClosedCaptionsManagerWrapper {
        return ClosedCaptionsManagerWrapper(
            scope.get(
                Context::class,
                null,
                null
            )
        )
    }
}
