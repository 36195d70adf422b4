/*
 * Creates a CastErrorHandler from the CastInteractor and PlayerStateManager found in the Koin
 * scope. Both are resolved without a qualifier and passed by position, cast interactor first.
 */
package com.veltavo.player.di

import com.veltavo.player.cast.CastErrorHandler
import com.veltavo.player.cast.interactor.CastInteractor
import com.veltavo.player.events.state.PlayerStateManager
import org.koin.core.scope.Scope

internal object ScopedCastErrorHandlerFactory : Function2<Scope, org.koin.core.parameter.ParametersHolder, CastErrorHandler> {
    override fun invoke(
        scope: Scope,
        parameters: org.koin.core.parameter.ParametersHolder
    ): CastErrorHandler {
        // Koin throws if either dependency has no definition visible from this scope.
        return CastErrorHandler(
            scope.get(
                CastInteractor::class,
                null,
                null
            ),
            scope.get(
                PlayerStateManager::class,
                null,
                null
            )
        )
    }
}
